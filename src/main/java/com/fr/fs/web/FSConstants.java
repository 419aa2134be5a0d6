/*
 * Holds the platform's constants as public static final fields grouped in nested holder classes.
 * The groups are module ids, color schemes and background colors, icon codes, role namespace
 * names, control codes and key names. Other code reads these fields; nothing here calls anything
 * except the localized role names, which are looked up once when their holder class is
 * initialized.
 */
package com.fr.fs.web;

import com.fr.general.Inter;

public class FSConstants {

    /**
     * MODULEID holds the ids of the fine server platform modules
     */
    public static final class MODULEID {
        /**
         * The ids are not contiguous (4, 6, 7, 10, 11 and 13 are not assigned here), so code must
         * compare against these names rather than loop over a numeric range.
         */
        public static final int  FSMANAGER     = 1;
        public static final int  REPORTMANAGER = 2;
        public static final int  USER          = 3;
        public static final int  SERVERCONFIG  = 5;
        public static final int  REGISTER      = 8;
        public static final int  MONITOR       = 9;

        public static final int SYSEXAM      = 12;   //check env
        public static final int LOOKANDFEEL  = 14;

        public static final int BI = 15;

        public static final int SCHEDULE = 16;

        public static final int MOBILE = 17;

        public static final int PRIVILEGE = 18;

        public static final int PLUGINS = 19;

        public static final int MAP = 20;
    }


    /**
     * COLOR_SCHEMES is used to config the color of fine server admin platform<br></>
     * ATTRIBUTES names the four pivotal colors of a scheme<br></>
     * each entry of SCHEMES gives one color per ATTRIBUTES entry, in the same order
     */
    public static final class COLOR_SCHEMES {
        public static final String[]     ATTRIBUTES    = {"tint" , "highlight", "background", "font"};

        /**
         * Rows are schemes and columns follow ATTRIBUTES. For example, SCHEMES[2][2] is
         * "rgb(38,60,88)", the background of the third scheme.
         */
        public static final String [][]  SCHEMES       =
                {{  "rgb(0,176,244)"      , "rgb(111,211,255)",  "rgb(41,90,148)", "rgb(255,255,255)"},
                 {  "rgb(170,160,210)"    , "rgb(179,185,196)",  "rgb(120,131,157)", "rgb(255,255,255)"},
                 {  "rgb(230,151,70)"     , "rgb(179,185,196)",  "rgb(38,60,88)", "rgb(255,255,255)"},
                 {  "rgb(1,184,186)"      , "rgb(157,216,217)",  "rgb(6,146,151)", "rgb(255,255,255)"}};

        /**
         * -1 lies outside 0..3, the row index range of SCHEMES, so it cannot coincide with the
         * index of a predefined scheme.
         */
        public static final int CUSTOM_SCHEME_ID = -1;

    }

    /**
     * BACKGROUND_COLORS holds the selectable background colors
     */

    public static final class BACKGROUND_COLORS {
        /**
         * Unlike the SCHEMES entries, some of these strings contain spaces after the commas, so
         * exact string comparison between the two groups can fail for the same color.
         */
        public static final String COLORS [] =
                {"rgb(38,77,132)",
                "rgb(89, 98, 128)",
                "rgb(52, 68, 91)",
                "rgb(38, 167, 168)"};

        /**
         * -1 lies outside 0..3, the index range of COLORS.
         */
        public static final int CUSTOM_BACKGROUND_ID = -1;

    }
    public static final class COMBINED_ICONS {
        /**
         * There are 28 codes, held as four-character hex strings. DEFAULT_ICON is the entry at
         * index 19 of this array.
         */
        public static final String ICONS[] = {"e62f", "e630", "e631", "e632", "e633", "e634",
                                                "e635", "e636", "e637", "e638", "e639", "e63a",
                                                "e63b", "e63c", "e63d", "e63e", "e63f", "e640",
                                                "e641", "e642", "e643", "e644", "e645", "e646",
                                                "e647", "e648", "e649", "e64a" };
        public static final String DEFAULT_ICON = "e642";
    }
    public static final class USERROLE {
        public static final String SPACE = "userRole";

    }

    public static final class CUSTOMROLE {
        public static final String SUPER_ROLE_NAME = "SUPERROLE";
        /**
         * The lowercase l suffix makes this a long literal, matching the long type of role ids.
         */
        public static final long SUPER_ROLE_ID = -999l;
        /**
         * As a static final field, the localized text is fetched once when CUSTOMROLE is first
         * initialized and then reused for every later read. The same holds for the COMPANYROLE
         * names below.
         */
        public static final String COMPATIABLE_SUPER_SROLE_NAME = Inter.getLocText("FS-Admin-Super_Manager");

        public static final String SPACE  = "customRole";

    }

    public static final class COMPANYROLE {
        public static final String DEPARTMENT_ALL_NAME = Inter.getLocText("FS-Privilege-Department_All");
        public static final String POST_ALL_NAME = Inter.getLocText("FS-Privilege-Post_All");
        public static final String POSITION_PREFIX = "-";

        public static final String SPACE = "companyRole";

        public static final String NO_JOB = Inter.getLocText("FS-Privilege-No_Post");

    }


    /**
     * These are three distinct codes, 0 to 2, for the control type.
     */
    public static final class CONTROL {
        public static final int HSQLDAO = 0;
        public static final int TABLEDATA = 1;
        public static final int HSQLTD = 2;
    }

    public static final class P_KEYS {
        public static final String PRIVILEGE_AUTHENCATION_KEY = "fr_fs_auth_key";
    }

    public static final String SERVER_ID = "serverID";
}
