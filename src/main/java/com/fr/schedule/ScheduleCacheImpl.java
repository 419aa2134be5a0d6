package com.fr.schedule;

/**
 * Registered as the class of the mark "CacheProcessor": the cache of schedule results.
 */
public class ScheduleCacheImpl {
}
