/*
 * Answers every remote-schedule request with null and uses none of params, actorName or book, so
 * no scheduled book goes to another node.
 */
package com.fr.file;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.cluster.ScheduleResultWorkBookProvider;
import com.fr.stable.fun.ClusterServerProcessor;

import java.util.Map;

/**
 * The standalone node runs every scheduled book itself.
 */
public class DefaultClusterServerProcessor implements ClusterServerProcessor {
    public ScheduleResultWorkBookProvider scheduleRemoteExecute(Map<String, Object> params, String actorName, TemplateWorkBook book) {
        return null;
    }
}
