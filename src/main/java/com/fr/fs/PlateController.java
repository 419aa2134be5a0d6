/*
 * Keeps the started modules in a static list that every method reads under the class lock.
 * startPlates loads each class named in PLATES by reflection and adds it only after isSupport,
 * initData and waitForRun all succeed. The other methods work on that list, so they see no module
 * before startPlates or after stopPlates, and lookups wait while a start runs.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.dao.FSDAOManager;
import com.fr.stable.fun.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the platform modules the licence allows and holds the started ones.
 */
public class PlateController {

    /**
     * Fully qualified names for Class.forName; each class needs a public no-argument constructor
     * and must implement FSPlate.
     */
    private static final String[] PLATES = {"com.fr.schedule.SchedulePlate"};

    private static List<FSPlate> plates = new ArrayList<FSPlate>();

    /**
     * Builds each module, and starts it (initData, waitForRun) when isSupport allows; a module
     * missing from the build is skipped.
     */
    public static synchronized void startPlates() {
        for (String name : PLATES) {
            try {
                // A class that is not an FSPlate throws ClassCastException, which the last catch
                // logs as a start failure.
                FSPlate plate = (FSPlate) Class.forName(name).newInstance();
                if (plate.isSupport()) {
                    plate.initData();
                    // If initData or waitForRun throws, the module is never added, so it is never
                    // released, listed or asked for services.
                    plate.waitForRun();
                    plates.add(plate);
                } else {
                    FRContext.getLogger().info(name + " is not supported by the licence");
                }
            } catch (ClassNotFoundException e) {
                // A class missing from the build is logged at info level, not as an error, and the
                // next name is still tried.
                FRContext.getLogger().info(name + " is not in the build");
            } catch (Exception e) {
                FRContext.getLogger().error(name + " failed to start", e);
            }
        }
    }

    public static synchronized void stopPlates() {
        for (FSPlate plate : plates) {
            plate.release();
        }
        // Clearing lets a later startPlates begin from an empty list instead of adding modules a
        // second time.
        plates.clear();
    }

    static synchronized void createModuleTables() {
        for (FSPlate plate : plates) {
            ObjectTableMapper[] mappers = plate.mappers4Register();
            FSDAOManager.createTables(new DAOSession(mappers), mappers);
        }
    }

    /**
     * The service of a started module that answers op, null when none does.
     */
    public static synchronized Service getService(String op) {
        // Modules are searched in start order and services in each module's order, so the first
        // match wins; op must not be null.
        for (FSPlate plate : plates) {
            for (Service service : plate.service4Register()) {
                if (op.equals(service.actionOP())) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * The name keys of the management modules of the started modules.
     */
    public static synchronized List<String> supportModules() {
        List<String> names = new ArrayList<String>();
        for (FSPlate plate : plates) {
            for (PlatformManageModule module : plate.supportPlatformManageModules()) {
                // Duplicates are kept, in start order.
                names.add(module.getNameKey());
            }
        }
        return names;
    }
}
