/*
 * Holds a single static factory for export paper settings.
 */
package com.fr.fs.form.export;

import com.fr.page.PaperSetting;

/**
 * Paper settings for exporting forms.
 */
public class PaperSettingUtils {

    /**
     * A paper with no height limit: an element case is cut into pages only at its row breaks.
     */
    public static PaperSetting generateBoundlessPaper() {
        // The height argument is the largest int, so no page fills up.
        return new PaperSetting(Integer.MAX_VALUE);
    }
}
