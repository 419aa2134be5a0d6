// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.main.workbook;

import com.fr.stable.cluster.ScheduleResultWorkBookProvider;

/**
 * Stand-in for the report engine's paged result workbook (the "page" actor's result).
 */
public class PageWorkBook extends ResultWorkBook implements ScheduleResultWorkBookProvider {
}
