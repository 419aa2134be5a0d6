/*
 * Gathers the table mappers used with the adapted schema; URLENTRY hands out URLEntry's own mapper
 * object.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.web.platform.entry.URLEntry;

/**
 * Table mappers of the platform entities for the adapted database schema.
 */
public class EntityDAOConstants {

    public static class URLENTRY {
        public static final ObjectTableMapper TABLE_MAPPER = URLEntry.TABLE_MAPPER;
    }
}
