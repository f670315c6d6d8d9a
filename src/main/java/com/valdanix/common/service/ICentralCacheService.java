package com.valdanix.common.service;

/**
 * Central cache of values that outlive a run.
 */
public interface ICentralCacheService {

	/** Returns the value stored under key, or null when none is stored. */
	<T> T getObject(String key, Class<T> type);

	void putObject(String key, Object value);
}
