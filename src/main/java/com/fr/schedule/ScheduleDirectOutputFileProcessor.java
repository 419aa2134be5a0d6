package com.fr.schedule;

/**
 * Registered as the class of the mark "DirectOutputFileProcessor": the output files written directly by schedule runs.
 */
public class ScheduleDirectOutputFileProcessor {
}
