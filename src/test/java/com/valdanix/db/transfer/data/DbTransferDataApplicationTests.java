/*
 * Builds the MySQL tables bs_460 and bs_cdma_460 and an in-memory Mongo server. It then checks the
 * copied documents and the resume state that the transfers keep in the central cache under
 * db.transfer.<table>.index and .isFinished. Tests share the tables, the documents and the cache
 * entries. Before any start that should copy, a test removes the isFinished entry and sets the
 * index it needs.
 */
package com.valdanix.db.transfer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.valdanix.common.service.ICentralCacheService;
import com.valdanix.db.transfer.data.service.AbsTransferService;
import com.valdanix.db.transfer.data.service.CellForCdmaTransferService;
import com.valdanix.db.transfer.data.service.CellForGsmTransferService;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the application against MariaDB and an in-memory Mongo server; the context start runs
 * both transfers through StartUpInitListener.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
public class DbTransferDataApplicationTests {

	private static final String JDBC_URL = "jdbc:mysql://localhost:3306/test";

	/**
	 * Shared tail of both CREATE TABLE statements that closes the caller's parenthesis.
	 * DECIMAL(12,7) keeps seven decimals, and BIGINT UNSIGNED holds RIDS values past
	 * Long.MAX_VALUE.
	 */
	private static final String COLUMNS = "Ver INT, Radius INT, Address VARCHAR(255), Lat DECIMAL(12,7),"
			+ " Lng DECIMAL(12,7), REF INT, Roads VARCHAR(255), Lata DECIMAL(12,7), Lnga DECIMAL(12,7),"
			+ " Latb DECIMAL(12,7), Lngb DECIMAL(12,7), Latg DECIMAL(12,7), Lngg DECIMAL(12,7), RID INT,"
			+ " RIDS BIGINT UNSIGNED)";

	private static MongoServer mongoServer;

	/** Collection whose writes the Mongo server refuses, as it would on a full disk; null refuses none. */
	private static volatile String refusedCollection;

	@Autowired
	private MongoTemplate mongoTemplate;

	@Autowired
	private ICentralCacheService ccs;

	@Autowired
	private CellForGsmTransferService cellForGsmTransferService;

	@Autowired
	private CellForCdmaTransferService cellForCdmaTransferService;

	/**
	 * Runs before SpringRunner builds the context, so the Mongo URI property and both tables exist
	 * when the startup transfer runs.
	 */
	@BeforeClass
	public static void createTablesAndMongo() throws Exception {
		mongoServer = new MongoServer(new MemoryBackend() {
			@Override
			public Document handleCommand(Channel channel, String database, String command, Document query) {
				// Only update commands on refusedCollection fail, with error code 20 raised as a
				// server error. Reads, the centralCache collection and the other collection keep
				// working, so the resume state can still be written.
				if ("update".equals(command) && query.get("update").equals(refusedCollection)) {
					throw new MongoServerError(20, "writes to " + refusedCollection + " refused");
				}
				return super.handleCommand(channel, database, command, query);
			}
		});
		// bind() picks the port, and the system property points Spring Boot's Mongo client at this
		// server.
		System.setProperty("spring.data.mongodb.uri",
				"mongodb://localhost:" + mongoServer.bind().getPort() + "/db_transfer_test");
		execute("DROP TABLE IF EXISTS bs_460");
		execute("CREATE TABLE bs_460 (ID BIGINT PRIMARY KEY, MCC INT, MNC INT, AC INT, CI BIGINT, " + COLUMNS);
		// CI 3000000001 is above Integer.MAX_VALUE, which tests that it stays a long; row 2 has a
		// small CI.
		insertGsm(1, 3000000001L, "Shanghai", "31.2304567");
		insertGsm(2, 42L, "Beijing", "39.9042123");
		createCdmaTable();
	}

	@AfterClass
	public static void stopMongo() {
		mongoServer.shutdownNow();
	}

	@Test
	public void copiesGsmRowsIntoMongo() {
		DBObject cell = gsmDocument("1");
		assertEquals(460, cell.get("mcc"));
		assertEquals(3000000001L, cell.get("ci"));
		assertEquals("Shanghai", cell.get("address"));
		assertEquals("31.2304567", cell.get("lat"));
		assertEquals("12345678901234567890", cell.get("rids"));
		assertEquals(42L, gsmDocument("2").get("ci"));
	}

	@Test
	public void copiesCdmaRowsIntoMongo() {
		DBObject cell = mongoTemplate.getCollection("cellForCdma").findOne("1");
		assertEquals(13824, cell.get("sid"));
		assertEquals(7, cell.get("nid"));
		assertEquals(3000, cell.get("bid"));
		assertEquals("23.1291000", cell.get("lat"));
		assertEquals("18000000000000000000", cell.get("rids"));
	}

	@Test
	public void skipsFinishedTableAndResumesInterruptedOneAfterItsOffset() throws Exception {
		insertGsm(3, 43L, "Shenzhen", "22.5431");
		execute("UPDATE bs_460 SET Address = ? WHERE ID = ?", "moved", 1);

		// isFinished is still set from the startup run, so this start copies nothing and row 3
		// stays absent.
		cellForGsmTransferService.start();
		assertNull(gsmDocument("3"));

		// Clearing isFinished and setting index 2 resumes after the first two rows. As asserted,
		// row 3 gets copied while row 1 keeps Shanghai, not "moved".
		removeCacheEntry("db.transfer.gsm.isFinished");
		ccs.putObject("db.transfer.gsm.index", 2);
		cellForGsmTransferService.start();
		assertEquals("Shenzhen", gsmDocument("3").get("address"));
		assertEquals("Shanghai", gsmDocument("1").get("address"));
	}

	@Test
	public void missingTableCopiesNothingAndIsStillFinished() throws Exception {
		execute("DROP TABLE bs_cdma_460");
		removeCacheEntry("db.transfer.cdma.isFinished");

		cellForCdmaTransferService.start();
		assertEquals(Boolean.TRUE, ccs.getObject("db.transfer.cdma.isFinished", Boolean.class));
		assertEquals(1, mongoTemplate.getCollection("cellForCdma").count());
	}

	@Test
	public void unreadableTableIsNotMarkedFinished() throws Exception {
		execute("DROP TABLE IF EXISTS bs_cdma_460");
		// A table holding only ID lacks the columns the transfer reads; isFinished must then stay
		// unset.
		execute("CREATE TABLE bs_cdma_460 (ID BIGINT PRIMARY KEY)");
		execute("INSERT INTO bs_cdma_460 (ID) VALUES (?)", 1);
		removeCacheEntry("db.transfer.cdma.isFinished");
		// Index 0 starts the read at the single row.
		ccs.putObject("db.transfer.cdma.index", 0);

		cellForCdmaTransferService.start();
		assertNull(ccs.getObject("db.transfer.cdma.isFinished", Boolean.class));
	}

	@Test
	public void pageThatMongoRefusedIsCopiedOnNextStart() throws Exception {
		// GSM resumes at offset 1 so its page holds row 2, and CDMA starts at 0 to reach its one
		// row. createCdmaTable first restores bs_cdma_460 in case another test dropped or reduced
		// it.
		assertRefusedPageIsCopiedOnNextStart(cellForGsmTransferService, "gsm", "cellForGsm", "2", 1);
		createCdmaTable();
		assertRefusedPageIsCopiedOnNextStart(cellForCdmaTransferService, "cdma", "cellForCdma", "1", 0);
	}

	private void assertRefusedPageIsCopiedOnNextStart(AbsTransferService<?> service, String table,
			String collection, String id, int offset) {
		// Removing the document first makes its return proof that the second start copied it.
		mongoTemplate.getCollection(collection).remove(new BasicDBObject("_id", id));
		removeCacheEntry("db.transfer." + table + ".isFinished");
		ccs.putObject("db.transfer." + table + ".index", offset);

		refusedCollection = collection;
		service.start();
		// Cleared right after the refused start so the cache reads, the second start and later
		// tests write normally.
		refusedCollection = null;
		// The refused page must leave isFinished unset and the index at the page's starting
		// offset, so the next start rereads that page.
		assertNull(ccs.getObject("db.transfer." + table + ".isFinished", Boolean.class));
		assertEquals(offset, (int) ccs.getObject("db.transfer." + table + ".index", Integer.class));

		service.start();
		assertNotNull(mongoTemplate.getCollection(collection).findOne(id));
	}

	private DBObject gsmDocument(String id) {
		return mongoTemplate.getCollection("cellForGsm").findOne(id);
	}

	/**
	 * ICentralCacheService has no remove method, so the entry is deleted from centralCache
	 * directly by _id.
	 */
	private void removeCacheEntry(String key) {
		mongoTemplate.remove(Query.query(Criteria.where("_id").is(key)), "centralCache");
	}

	private static void createCdmaTable() throws Exception {
		execute("DROP TABLE IF EXISTS bs_cdma_460");
		execute("CREATE TABLE bs_cdma_460 (ID BIGINT PRIMARY KEY, MCC INT, SID INT, NID INT, BID INT, " + COLUMNS);
		// Only the key columns, Lat and RIDS get values. 18000000000000000000 exceeds
		// Long.MAX_VALUE but is below the BIGINT UNSIGNED maximum 18446744073709551615.
		execute("INSERT INTO bs_cdma_460 (ID, MCC, SID, NID, BID, Lat, RIDS) VALUES (?, ?, ?, ?, ?, ?, ?)",
				1, 460, 13824, 7, 3000, new BigDecimal("23.1291"), new BigDecimal("18000000000000000000"));
	}

	private static void insertGsm(long id, long ci, String address, String lat) throws Exception {
		execute("INSERT INTO bs_460 (ID, MCC, MNC, AC, CI, Address, Lat, RIDS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				id, 460, 0, 9500, ci, address, new BigDecimal(lat), new BigDecimal("12345678901234567890"));
	}

	private static void execute(String sql, Object... values) throws Exception {
		try (Connection connection = DriverManager.getConnection(JDBC_URL, "root", "");
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.execute();
		}
	}
}
