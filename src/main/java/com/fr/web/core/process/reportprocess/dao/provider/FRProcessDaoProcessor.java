package com.fr.web.core.process.reportprocess.dao.provider;

/**
 * Storage of one kind of process object.
 */
public interface FRProcessDaoProcessor<T> {
}
