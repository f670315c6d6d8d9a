package com.valdanix.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for a MongoDB server: serves the MongoDB wire protocol on 127.0.0.1:27017 through
 * mongo-java-server's in-memory backend, so the service runs where no MongoDB can be had.
 * What it holds is lost when it stops.
 */
public class MongoStandIn {

	public static void main(String[] args) throws InterruptedException {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 27017);
		System.out.println("MongoDB stand-in listening on 127.0.0.1:27017");
		Thread.currentThread().join();
	}
}
