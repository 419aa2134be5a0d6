// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable.cluster;

/**
 * Stand-in for the cluster's remote schedule result: a result workbook run on another node.
 */
public interface ScheduleResultWorkBookProvider {
}
