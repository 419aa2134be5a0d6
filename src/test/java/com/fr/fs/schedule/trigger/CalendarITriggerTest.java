/*
 * Checks that CalendarITrigger reads its JSON settings, writes them back unchanged, and turns them
 * into Quartz cron triggers. Every case is built from the json helper, so every expected
 * expression has the same time, 8:30, and the same months, January and June. The last test runs
 * the same settings through TriggerGroup, which collects the triggers of several configs in order.
 */
package com.fr.fs.schedule.trigger;

import com.fr.json.JSONObject;
import com.fr.schedule.task.model.TriggerGroup;
import com.fr.json.JSONArray;
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;
import com.fr.general.DateUtils;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

public class CalendarITriggerTest {

    /**
     * Builds a calendar config that runs for one year. The days string goes to weekDays or to
     * monthDays depending on dayType. Any other dayType, such as 1, stores no days, so null is
     * fine there.
     */
    private static JSONObject json(int dayType, String days) throws Exception {
        JSONObject jo = JSONObject.create().put("recurrenceType", "calendar").put("startType", 2)
                .put("startTime", "2026-01-01 00:00:00").put("endTime", "2027-01-01 00:00:00")
                .put("dayType", dayType).put("hours", 8).put("minutes", 30).put("months", "1,6");
        if (dayType == CalendarITrigger.WEEK_DAYS) {
            jo.put("weekDays", days);
        } else if (dayType == CalendarITrigger.MONTH_DAYS) {
            jo.put("monthDays", days);
        }
        return jo;
    }

    private static String cron(Trigger trigger) {
        return ((CronTrigger) trigger).getCronExpression();
    }

    @Test
    public void jsonRoundTrip() throws Exception {
        CalendarITrigger trigger = (CalendarITrigger) new CalendarITrigger().analyzeJSON(json(3, "1,15"));
        // Reads back the config the first trigger wrote, so equality shows that no setting is
        // lost. The startTime string shows that the date format survives the trip.
        ITrigger again = new CalendarITrigger().analyzeJSON(trigger.createJSONConfig());
        assertEquals(trigger, again);
        assertEquals(trigger.getStartTime(), again.getStartTime());
        assertEquals("2026-01-01 00:00:00", again.createJSONConfig().getString("startTime"));
    }

    @Test
    public void cronExpressions() throws Exception {
        // The Quartz fields are seconds, minutes, hours, day of month, month and day of week.
        // Every day puts "*" in the day of month. Week days go to the last field with "?" in the
        // day of month. A lone month day 32 becomes "L".
        assertEquals("0 30 8 * 1,6 ?", cron(new CalendarITrigger().analyzeJSON(json(1, null)).createTrigger()));
        assertEquals("0 30 8 ? 1,6 2,6", cron(new CalendarITrigger().analyzeJSON(json(2, "2,6")).createTrigger()));
        assertEquals("0 30 8 L 1,6 ?", cron(new CalendarITrigger().analyzeJSON(json(3, "32")).createTrigger()));
        try {
            // Day 32 mixed with other days can't fit in a single expression, so createTrigger
            // throws.
            new CalendarITrigger().analyzeJSON(json(3, "1,32,5")).createTrigger();
            fail();
        } catch (IllegalStateException e) {
            // the last day can't stand among other days in one expression
        }
    }

    @Test
    public void startTypeAndEndTime() throws Exception {
        Trigger trigger = new CalendarITrigger().analyzeJSON(json(1, null)).createTrigger();
        assertEquals(DateUtils.DATETIMEFORMAT2.parse("2026-01-01 00:00:00"), trigger.getStartTime());
        assertEquals(DateUtils.DATETIMEFORMAT2.parse("2027-01-01 00:00:00"), trigger.getEndTime());
        // A startType of 5 is stored without complaint; only createTrigger rejects it.
        ITrigger noStart = new CalendarITrigger().analyzeJSON(json(1, null).put("startType", 5));
        try {
            noStart.createTrigger();
            fail();
        } catch (IllegalStateException e) {
            // neither immediate nor at a start time
        }
    }

    @Test
    public void lastDayMixedWithDaysSplitsInTwo() throws Exception {
        // Each config gives one trigger for its plain days and a second, "L", trigger for day 32.
        // Two configs therefore give four triggers, in config order.
        TriggerGroup group = TriggerGroup.analyzeJSON(JSONArray.create().put(json(3, "1,15,32")).put(json(3, "32,5")));
        List<Trigger> triggers = group.createTriggers();
        assertEquals(4, triggers.size());
        assertEquals("0 30 8 1,15 1,6 ?", cron(triggers.get(0)));
        assertEquals("0 30 8 L 1,6 ?", cron(triggers.get(1)));
        assertEquals("0 30 8 5 1,6 ?", cron(triggers.get(2)));
        assertEquals("0 30 8 L 1,6 ?", cron(triggers.get(3)));
        // the stored trigger keeps its days
        assertEquals("1,15,32", group.createJSONConfig().getJSONObject(0).getString("monthDays"));
        // so does the trigger itself, and its two triggers have names of their own
        CalendarITrigger trigger = (CalendarITrigger) new CalendarITrigger().analyzeJSON(json(3, "1,15,32"));
        triggers = trigger.createTriggers();
        // Both triggers come from one config, so their names must differ or the second would clash
        // with the first in the scheduler.
        assertNotEquals(triggers.get(0).getName(), triggers.get(1).getName());
        assertEquals("1,15,32", trigger.getMonthDays());
    }
}
