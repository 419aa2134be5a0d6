/*
 * Both calls receive the same new UserDataControl, so work that needs the source ready belongs in
 * afterChange.
 */
package com.fr.fs.event;

import com.fr.fs.control.UserDataControl;

/**
 * Told when the user source switches: change before the new source is made ready, afterChange
 * once it is.
 */
public interface UserControlChangeListener {

    void change(UserDataControl newControl);

    void afterChange(UserDataControl newControl);
}
