package com.fr.stable.cluster;

/**
 * Stand-in for the cluster's remote schedule result: a result workbook run on another node.
 */
public interface ScheduleResultWorkBookProvider {
}
