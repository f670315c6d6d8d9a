/*
 * Reads and writes cache entries as MongoDB documents in the centralCache collection, one per key,
 * with the key as _id and the payload under value. putObject saves, inserting or replacing, and
 * getObject finds by _id.
 */
package com.valdanix.common.service;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * Keeps the central cache in the application's MongoDB database, one document a key.
 */
@Service
public class CentralCacheService implements ICentralCacheService {

	private static final String COLLECTION = "centralCache";

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public <T> T getObject(String key, Class<T> type) {
		DBObject entry = mongoTemplate.getCollection(COLLECTION).findOne(key);
		// A missing document gives null; a stored value of another type makes cast throw
		// ClassCastException.
		return entry == null ? null : type.cast(entry.get("value"));
	}

	@Override
	public void putObject(String key, Object value) {
		mongoTemplate.getCollection(COLLECTION).save(new BasicDBObject("_id", key).append("value", value));
	}
}
