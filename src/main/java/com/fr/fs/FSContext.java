/*
 * Keeps a process-wide list of user-source listeners and calls each one, in the order added, for
 * the change and after-change events; the class lock guards the list.
 */
package com.fr.fs;

import com.fr.fs.control.UserDataControl;
import com.fr.fs.event.UserControlChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners when the platform's user source switches.
 */
public class FSContext {

    /**
     * Listeners are never removed, and one added twice is called twice.
     */
    private static List<UserControlChangeListener> listeners = new ArrayList<UserControlChangeListener>();

    public static synchronized void addUserControlChangeListener(UserControlChangeListener listener) {
        listeners.add(listener);
    }

    public static synchronized void fireUserControlChange(UserDataControl newControl) {
        // A listener must not add listeners while being called: the same thread already holds the
        // lock, and the list would change during this loop.
        for (UserControlChangeListener listener : listeners) {
            listener.change(newControl);
        }
    }

    public static synchronized void fireUserControlAfterChange(UserDataControl newControl) {
        for (UserControlChangeListener listener : listeners) {
            listener.afterChange(newControl);
        }
    }
}
