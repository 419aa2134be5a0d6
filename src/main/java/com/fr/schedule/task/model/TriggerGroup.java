/*
 * Keeps a task's triggers as ITrigger objects and converts them three ways: from the settings JSON
 * array, back into that array, and into Quartz triggers for scheduling. Only calendar-type entries
 * are read in, and the order is kept throughout.
 */
package com.fr.schedule.task.model;

import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.Trigger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The triggers of a task, as the settings page gives them (a JSON array of trigger objects).
 */
public class TriggerGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ITrigger> triggers = new ArrayList<ITrigger>();

    public static TriggerGroup analyzeJSON(JSONArray ja) throws JSONException {
        TriggerGroup group = new TriggerGroup();
        // A null array gives an empty group, as does an array with no calendar entries.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            // Entries of any other recurrenceType, and entries whose parse returns null, are
            // skipped without error.
            if (CalendarITrigger.NAME.equals(jo.optString("recurrenceType"))) {
                ITrigger trigger = new CalendarITrigger().analyzeJSON(jo);
                if (trigger != null) {
                    group.triggers.add(trigger);
                }
            }
        }
        return group;
    }

    public JSONArray createJSONConfig() throws JSONException {
        JSONArray ja = JSONArray.create();
        for (ITrigger trigger : triggers) {
            ja.put(trigger.createJSONConfig());
        }
        return ja;
    }

    /**
     * The Quartz triggers: each trigger's list when it gives one, else its single trigger.
     * Each trigger works on a copy, because CalendarITrigger.createTriggers rewrites its month days
     * while it runs.
     */
    public List<Trigger> createTriggers() throws CloneNotSupportedException {
        List<Trigger> list = new ArrayList<Trigger>();
        for (ITrigger trigger : triggers) {
            ITrigger copy = (ITrigger) trigger.clone();
            List<Trigger> several = copy.createTriggers();
            // A trigger that returns no list contributes its single trigger instead. For example,
            // a first trigger giving three and a second giving null produce four Quartz triggers,
            // in that order.
            if (several == null) {
                list.add(copy.createTrigger());
            } else {
                list.addAll(several);
            }
        }
        return list;
    }
}
