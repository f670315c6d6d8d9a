/*
 * Starts both table transfers each time the Spring context is refreshed, on the thread that
 * publishes the event.
 */
package com.valdanix.db.transfer.data;

import com.valdanix.db.transfer.data.service.CellForCdmaTransferService;
import com.valdanix.db.transfer.data.service.CellForGsmTransferService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * <b>function:</b>项目启动后初始化控制器
 * 
 */
@Component
public class StartUpInitListener implements ApplicationListener<ContextRefreshedEvent> {
	
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private CellForGsmTransferService cellForGsmTransferService;
	@Autowired
	private CellForCdmaTransferService cellForCdmaTransferService;
	
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// start() blocks until its producer and consumer threads both end, so the CDMA transfer
		// begins only after the GSM one finishes or fails. A service whose finished flag is
		// already cached returns at once.
		cellForGsmTransferService.start();
		cellForCdmaTransferService.start();
	}

}
