/*
 * Adds a mutable action-list id to the output action base and requires subclasses to write their
 * own rows through action2DB.
 */
package com.fr.schedule.output.fun.impl;

import com.fr.schedule.output.AbstractOutputFileAction;

/**
 * Base of plugin output actions, which store their own rows linked to the task's action list.
 */
public abstract class AbstractExtraOutputFileActionProvider extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until setActionListId is called. action2DB takes the id as a parameter and does not
     * read this field.
     */
    private long actionListId = -1;

    public abstract void action2DB(long actionListId);

    public long getActionListId() {
        return actionListId;
    }

    public void setActionListId(long actionListId) {
        this.actionListId = actionListId;
    }
}
