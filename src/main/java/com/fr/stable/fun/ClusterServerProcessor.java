/*
 * A single-method plugin contract: the implementation receives the run's parameters, the actor's
 * name and the book, and returns the result provider.
 */
package com.fr.stable.fun;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.cluster.ScheduleResultWorkBookProvider;

import java.util.Map;

/**
 * Runs a scheduled book on another cluster node; null means run it here.
 */
public interface ClusterServerProcessor {
    ScheduleResultWorkBookProvider scheduleRemoteExecute(Map<String, Object> params, String actorName, TemplateWorkBook book);
}
