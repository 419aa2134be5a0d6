/*
 * Singleton registry that collects schedule table mappers without duplicates and hands them out as
 * an array snapshot. Both methods lock the instance, so registration and reads don't interleave.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.ObjectTableMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The table mappers of the schedule module, one per mapped class.
 */
public class ScheduleDAOProperties {

    private static final ScheduleDAOProperties INSTANCE = new ScheduleDAOProperties();

    private List<ObjectTableMapper> mappers = new ArrayList<ObjectTableMapper>();

    public static ScheduleDAOProperties getInstance() {
        return INSTANCE;
    }

    public synchronized void addTableMapper(ObjectTableMapper mapper) {
        // Duplicates are judged by the mapper's equals. A repeated registration is ignored, so the
        // list keeps the order of first registration.
        if (!mappers.contains(mapper)) {
            mappers.add(mapper);
        }
    }

    public synchronized ObjectTableMapper[] getAllObjTableMappers() {
        // A new array is built on each call, so later registrations don't show up in arrays
        // already handed out.
        return mappers.toArray(new ObjectTableMapper[mappers.size()]);
    }
}
