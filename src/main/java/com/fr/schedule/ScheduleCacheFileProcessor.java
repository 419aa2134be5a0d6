package com.fr.schedule;

/**
 * Registered as the class of the mark "CacheFileProcessor": the cache files of schedule results.
 */
public class ScheduleCacheFileProcessor {
}
