package com.fr.general;

public class GeneralUtils {

    public static String readBuildNO() {
        return "2016.01.01";
    }
}
