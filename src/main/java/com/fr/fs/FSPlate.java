/*
 * The contract PlateController drives: it loads the class by name, starts it only when isSupport
 * is true, looks up op services and management modules among started plates, and calls release
 * when stopping.
 */
package com.fr.fs;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.load.LazyExecutionException;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.stable.fun.Service;

/**
 * A module plugged into the platform. PlateController builds it, asks isSupport, creates the
 * tables of mappers4Register, then runs initData and waitForRun; its services answer ?op=.
 */
public interface FSPlate {

    boolean isSupport();

    ObjectTableMapper[] mappers4Register();

    void initData();

    void waitForRun() throws LazyExecutionException;

    Service[] service4Register();

    PlatformManageModule[] supportPlatformManageModules();

    void release();
}
