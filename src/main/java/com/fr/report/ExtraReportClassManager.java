/*
 * Single shared registry for report extensions, inheriting the base lookups, which here find
 * nothing.
 */
package com.fr.report;

import com.fr.plugin.AbstractExtraClassManager;

/**
 * Registry of the report extensions contributed by plugins.
 */
public class ExtraReportClassManager extends AbstractExtraClassManager {

    private static final ExtraReportClassManager INSTANCE = new ExtraReportClassManager();

    public static ExtraReportClassManager getInstance() {
        return INSTANCE;
    }
}
