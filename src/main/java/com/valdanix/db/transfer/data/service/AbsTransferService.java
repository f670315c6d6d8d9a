/*
 * Runs a one-shot producer/consumer copy on two single-thread executors. The producer fills the
 * queue with pages through produceFunc and onProduce, and the consumer polls pages and hands each
 * to onConsume. start blocks on a two-count latch until both threads end, then caches a finished
 * flag under getCcsKey so later starts return early. A failure in either thread sets isFailed,
 * which stops the producer at its next page and keeps the flag unset.
 */
package com.valdanix.db.transfer.data.service;

import com.google.common.collect.Queues;
import com.valdanix.common.service.ICentralCacheService;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 抽象转移类
 *
 */
public abstract class AbsTransferService<T> {
	
	protected static final int PAGE_SIZE = 10000;
	
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	protected ICentralCacheService ccs;
	
	protected CountDownLatch countDownLatch;
	
	protected boolean isRunning;
	
	/** Set when the producer or the consumer fails, so the run is not marked finished. */
	protected volatile boolean isFailed;
	
	protected int count;
	
	/**
	 * Holds whole pages, up to 100000 of them; put blocks while the queue is full.
	 */
	protected BlockingQueue<List<T>> queue = Queues.newArrayBlockingQueue(100000);
	
	protected abstract String getCcsKey();
	
	/** 生产函数 需重写*/
	protected abstract void produceFunc() throws Exception;
	
	/** 消费函数 需重写 */
	protected abstract void onConsume(List<T> list) throws Exception;
	
	
	/**
	 * 开始任务
	 */
	public synchronized  void start() {
		
		if(isRunning) {
			return;
		}
		
		String ccsKey = getCcsKey();
		
		Boolean isFinished = ccs.getObject(ccsKey, Boolean.class);
		if(isFinished != null && isFinished) {
			return ;
		}
		
		try {
			LOG.info("service start...");
			
			long time = System.currentTimeMillis();
			
			// One count per worker thread, recreated on each run so an earlier run's zero count
			// cannot release the wait.
			countDownLatch = new CountDownLatch(2);
			isFailed = false;
		
			startProducer();
			startConsumer();
			countDownLatch.await();
			if(isFailed) {
				throw new IllegalStateException("transfer failed, rows are left for the next run");
			}
			
			// 完成标识
			ccs.putObject(ccsKey, true);
			
			// Converts to whole seconds for the log; 125 seconds logs as 2 minutes 5 seconds.
			time = (System.currentTimeMillis() - time) / 1000;
			LOG.info("service finished...");
			LOG.info(String.format("耗时: %s 分 %s 秒", time/60, time%60));
			
		} catch (Exception e) {
			// This also catches the isFailed exception, so a failed run only logs and leaves the
			// finished flag unwritten.
			LOG.error("service faild...");
			e.printStackTrace();
		}
	}
	
	protected void startProducer() {
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					LOG.info("startProcuder");
					// Drops pages left over from an earlier run before new ones are queued.
					queue.clear();
					// The consumer keeps polling while this is true, and stops once it is false
					// and a poll comes back empty.
					isRunning = true;
					count = 0;
					
					produceFunc();
					
				} catch (Exception e) {
					isFailed = true;
					LOG.error("procuder error");
					e.printStackTrace();
				} finally {
					isRunning = false;
					countDownLatch.countDown();
				}
			}
		});
		executor.shutdown();
	}
	
	protected void startConsumer() {
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					LOG.info("startConsumer");
					consumeFunc();
					
				} catch (Exception e) {
					isFailed = true;
					LOG.error("consumer error");
					e.printStackTrace();
				} finally {
					countDownLatch.countDown();
				}
			}
		});
		executor.shutdown();
	}
	
	protected void consumeFunc() throws Exception {
		
		int i = 0;
		List<T> list;
		do{
			// Waits up to 10 seconds per poll. After the producer stops, the loop drains what is
			// left; with two pages queued, two polls return them and the third times out, ending
			// the loop.
			list = queue.poll(10, TimeUnit.SECONDS); 
			if(list != null && list.size() > 0) {
				
				onConsume(list);
				i = i + list.size();
				
				Thread.sleep(10);
			}
		} while (isRunning || list != null);
		
		LOG.info("consume count:{}", i);
	}
	
	
	protected void onProduce(List<T> list) throws Exception {
		
		if(list != null && list.size() > 0) {
			// Stops the producer when the consumer has died, instead of letting put block on a
			// full queue that nothing drains.
			if(isFailed) {
				throw new IllegalStateException("consumer stopped, nothing saves the pages");
			}
			queue.put(list);
			count = count + list.size();
		}
	}
	
	protected int getPageSize() {
		return PAGE_SIZE;
	}
	
	protected static boolean existTable(EntityManager entityManager, String tableName) {
		// Matches the exact table name in any schema, so a table of that name elsewhere also
		// counts as existing.
		String sql = String.format("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where TABLE_NAME='%s'", tableName);
		List res = entityManager.createNativeQuery(sql).getResultList();
		if(CollectionUtils.isEmpty(res) || res.size() == 0) {
			return false;
		}
		return true;
	}

}
