package com.fr.data.dao;

/**
 * A relation column between entities of a plate. No plate has one (they return null).
 */
public class RelationFCMapper {
}
