package com.fr.web.core.process.reportprocess.dao.provider;

/**
 * Storage of one kind of process object.
 */
public interface FRProcessDaoProcessor<T> {

    T findByID(long id) throws Exception;

    boolean saveOrUpdate(T o) throws Exception;

    boolean update(T o) throws Exception;

    boolean delete(T o) throws Exception;

    boolean deleteByID(long id) throws Exception;
}
