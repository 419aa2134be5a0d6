package com.fr.data.dao;

/**
 * An extra foreign-key column of an output action's table. No action has one (they return null).
 */
public class CompatiableIDFCMapper {
}
