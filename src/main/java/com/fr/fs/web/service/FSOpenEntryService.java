/*
 * Holds a ThemeFinder that ignores the user name passed to find and always returns the theme
 * currently held by FSConfig, shared through one instance.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.basic.Theme;
import com.fr.fs.fun.ThemeFinder;

public class FSOpenEntryService {

    /**
     * Every user sees the theme set in the platform settings.
     */
    public static class DefaultThemeFinder implements ThemeFinder {

        /**
         * One shared instance is enough because the finder keeps no state of its own.
         */
        private static final DefaultThemeFinder INSTANCE = new DefaultThemeFinder();

        public static DefaultThemeFinder getInstance() {
            return INSTANCE;
        }

        public Theme find(String username) {
            return FSConfig.getInstance().getTheme();
        }
    }
}
