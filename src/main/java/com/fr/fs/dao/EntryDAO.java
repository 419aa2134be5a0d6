package com.fr.fs.dao;

/**
 * Access to a module's directory entries.
 */
public interface EntryDAO {
}
