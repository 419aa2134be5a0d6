/*
 * Converts a Content field to and from the id stored in its place. field2Value calls saveOrUpdate
 * on a new session and returns the content's id as a Long. value2Field loads an object of the
 * given class by that id. Null passes through both ways.
 */
package com.fr.mobile.util;

import com.fr.mobile.dao.MobileContext;
import com.fr.mobile.push.entity.Content;

/**
 * Maps a push's content to its id column and back.
 */
public class FMobileUtils {
    /**
     * The content's id, saving the content first when it has none yet.
     */
    public static Object field2Value(Object fieldValue) {
        if (fieldValue == null) {
            return null;
        }
        Content content = (Content) fieldValue;
        MobileContext.createDAOSession().saveOrUpdate(content);
        return Long.valueOf(content.getId());
    }

    public static Object value2Field(Class c, Object value) {
        return value == null ? null : MobileContext.createDAOSession().load(c, ((Number) value).longValue());
    }
}
