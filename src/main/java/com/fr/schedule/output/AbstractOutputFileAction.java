/*
 * Gives output actions the run context they all share: parameters, task name, show type, resource,
 * fire time and users. It also fills "${name}" placeholders with parameter values. The optional
 * hooks default to doing nothing, so a subclass overrides only what it uses.
 */
package com.fr.schedule.output;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.general.GeneralUtils;
import com.fr.main.workbook.ResultWorkBook;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the output actions: holds what a run hands to the action before doFileAction.
 */
public abstract class AbstractOutputFileAction implements OutputFileAction, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient like userArray, so a serialized action carries neither. After deserialization,
     * dealWithParameter returns text unchanged until setParameters runs again.
     */
    private transient Map parameters;
    private String taskName;
    private int showType;
    private String currentRes;
    private String fireTime;
    private transient User[] userArray;

    public void init() throws Exception {
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    /**
     * A result of the run; only the print action keeps them.
     */
    public void setBook(ResultWorkBook book) {
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    public void setCurrentRes(String currentRes) {
        this.currentRes = currentRes;
    }

    public String getCurrentRes() {
        return currentRes;
    }

    public void setFireTime(String fireTime) {
        this.fireTime = fireTime;
    }

    public String getFireTime() {
        return fireTime;
    }

    public void setUserArray(User[] userArray) {
        this.userArray = userArray;
    }

    /**
     * Never returns null: an unset or deserialized action yields an empty array.
     */
    public User[] getUserArray() {
        return userArray == null ? new User[0] : userArray;
    }

    /**
     * Fills the run's parameters into the text: each "${name}" becomes the value of parameter name.
     */
    public String dealWithParameter(String text) throws Exception {
        // With parameters {area=North}, "Sales ${area}" becomes "Sales North". Placeholders with
        // no matching parameter stay as written.
        if (text == null || parameters == null) {
            return text;
        }
        Iterator it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            text = text.replace("${" + entry.getKey() + "}", GeneralUtils.objectToString(entry.getValue()));
        }
        return text;
    }

    public com.fr.data.dao.CompatiableIDFCMapper getExtraOutputFileActionForeignKey() {
        return null;
    }

    public void setCurrentUsername(String username) {
    }

    public boolean isPushMSGByUsername() {
        return false;
    }

    /**
     * Null means the action has no table of its own; FileActionList then skips it when loading
     * extra action rows.
     */
    public ObjectTableMapper objectTableMapper2Register() {
        return null;
    }
}
