/*
 * Recreates tables only for modules that PlateController.startPlates has already started; before
 * that it does nothing.
 */
package com.fr.fs;

/**
 * Platform start-up helpers.
 */
public class FSHelper {

    /**
     * Creates again the tables of the started modules (after the platform database changed).
     */
    public static void resetNecessaryMapper() {
        PlateController.createModuleTables();
    }
}
