/*
 * Entry point that hands the class and command-line arguments to SpringApplication to start the
 * Spring context.
 */
package com.valdanix.db.transfer.data;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;

@VortexApplication
public class DbTransferDataApplication {
	
	public static void main(String[] args) {
		SpringApplication.run(DbTransferDataApplication.class, args);
	}

}
