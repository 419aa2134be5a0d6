package com.fr.fs.schedule.job;

/**
 * An analysis-view (ShowType.VIEW) task: runs, exports and hands on its results as a page run.
 */
public class AnalyReportletJob extends ViewReportletJob {
}
