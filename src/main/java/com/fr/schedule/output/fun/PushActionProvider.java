/*
 * A single accessor returning a raw Class, with no type bound on what it names.
 */
package com.fr.schedule.output.fun;

/**
 * Plugin point: names the class that receives every mobile push.
 */
public interface PushActionProvider {
    Class classForPushAction();
}
