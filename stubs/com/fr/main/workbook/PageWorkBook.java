package com.fr.main.workbook;

import com.fr.stable.cluster.ScheduleResultWorkBookProvider;

/**
 * Stand-in for the report engine's paged result workbook (the "page" actor's result).
 */
public class PageWorkBook extends ResultWorkBook implements ScheduleResultWorkBookProvider {
}
