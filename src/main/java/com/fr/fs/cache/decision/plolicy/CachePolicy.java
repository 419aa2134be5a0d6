package com.fr.fs.cache.decision.plolicy;

/**
 * How the decision cache is kept; none is set today (FSConfig.getCachePolicy gives null).
 */
public interface CachePolicy {
}
