/*
 * Builds a single-fire Quartz SimpleTrigger and parses its settings from JSON. The type constant
 * doubles as the id prefix in trigger names.
 */
package com.fr.fs.schedule.trigger;

import com.fr.json.JSONObject;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.util.Date;

/**
 * Fires once, at the start time (now when none is set); used to run a task now or to retry it.
 */
public class OnceITrigger extends ITrigger {

    private static final long serialVersionUID = 1L;

    public static final int TYPE = 1;

    public Trigger createTrigger() {
        Date start = getStartTime() == null ? new Date() : getStartTime();
        // The name joins the current milliseconds with the type, e.g. trigger_<millis>_1, so it is
        // unique only to the millisecond. Triggers go in the ReportJobs group.
        SimpleTrigger trigger = new SimpleTrigger("trigger_" + System.currentTimeMillis() + "_" + getITriggerIdPrefix(),
                "ReportJobs", start);
        // A missed fire time fires as soon as the scheduler can.
        trigger.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_FIRE_NOW);
        return trigger;
    }

    public int getITriggerIdPrefix() {
        return OnceITrigger.TYPE;
    }

    public ITrigger analyzeJSON(JSONObject jo) {
        OnceITrigger trigger = new OnceITrigger();
        // Without startType the trigger starts immediately. Only startType and id are read from
        // the JSON.
        trigger.setStartType(jo.has("startType") ? jo.optLong("startType") : ITrigger.IMMEDIATE);
        if (jo.has("id")) {
            trigger.setId(jo.optLong("id"));
        }
        return trigger;
    }
}
