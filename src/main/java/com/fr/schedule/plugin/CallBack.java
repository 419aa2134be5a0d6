/*
 * Two callbacks a plugin can invoke: one with no result and one returning text.
 */
package com.fr.schedule.plugin;

/**
 * Lets a user-name plugin restart the task or read its failure log.
 */
public interface CallBack {
    void userFilterProcessor();

    String userFilterProcessorForString();
}
