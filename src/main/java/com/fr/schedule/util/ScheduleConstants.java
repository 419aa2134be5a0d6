/*
 * Two shared statics: the localized name of the public result folder and one Random.
 */
package com.fr.schedule.util;

import com.fr.general.Inter;

import java.util.Random;

public class ScheduleConstants {

    /**
     * Folder of the results shared by all users; ScheduleUtils looks for it under this text.
     */
    public static final String PUBLIC_RESULT_DIRECTORY = Inter.getLocText("FS-Public-Result_Cpr");

    /**
     * One instance serves the whole module.
     */
    public static final Random RANDOM = new Random();
}
