/*
 * Sorts bindings with a locale Collator rather than String.compareTo, so "apple" comes before
 * "Banana", which plain code-unit order would put after it.
 */
package com.fr.fs.cache;

import com.fr.fs.device.UserDevice;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders device bindings by user name as the locale sorts text.
 */
public class AlphabetUserDeviceComparator implements Comparator<UserDevice> {

    private Collator collator;

    public AlphabetUserDeviceComparator(Locale locale) {
        this.collator = Collator.getInstance(locale);
    }

    public int compare(UserDevice a, UserDevice b) {
        return collator.compare(a.getUsername(), b.getUsername());
    }
}
