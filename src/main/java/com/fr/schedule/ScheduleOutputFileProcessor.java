package com.fr.schedule;

/**
 * Registered as the class of the mark "OutputFileProcessor": the output files of schedule results.
 */
public class ScheduleOutputFileProcessor {
}
