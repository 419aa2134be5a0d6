/*
 * Holds a calendar-style schedule and turns it into Quartz cron triggers. The schedule is a minute
 * and hour, plus every day, chosen weekdays or chosen days of the month, and chosen months.
 * createJSONConfig and analyzeJSON move these settings to and from JSON. createTrigger builds one
 * CronTrigger from the current fields, and createTriggers may call it twice so the month's last
 * day can sit beside fixed days. Start type, start and end times and time zone come from ITrigger.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalendarITrigger extends ITrigger{
    public final static int TYPE = 3;

    /**
     * Values of dayType, choosing which cron field carries the day: every day, listed weekdays, or
     * listed month days.
     */
    public final static int EVERY_DAY = 1;
    public final static int WEEK_DAYS = 2;
    public final static int MONTH_DAYS = 3;

	public final static String NAME = "calendar";
	public final static String ALL = "*";
    private static final long serialVersionUID = 1L;

    /**
     * Minutes and hours go straight into the cron minute and hour fields, so they must fit Quartz
     * ranges (0-59, 0-23) or setCronExpression fails.
     */
    private long minutes=0;

    private long hours=0;

    private long dayType = EVERY_DAY;

    /**
     * Copied verbatim into the cron day-of-week field when dayType is WEEK_DAYS.
     */
    private String weekDays=ALL;

    /**
     * Comma list copied into the cron day-of-month field; 32 stands for the last day and is
     * rewritten to Quartz 'L'.
     */
    private String monthDays=ALL;

    private String months=ALL;

    public JSONObject createJSONConfig() throws JSONException{
        JSONObject jo = super.createJSONConfig();
        jo.put("recurrenceType", CalendarITrigger.NAME);
        // endTime is written only when set, in the same format analyzeJSON parses.
        if (getEndTime() != null) {
        	Date endTime = getEndTime();
            jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(endTime));
        }
        jo.put("minutes", getMinutes());
        jo.put("hours", getHours());
        
        long dayType = getDayType();
        jo.put("dayType", dayType);
        // Only the day list matching dayType is written; analyzeJSON reads it back the same way.
        if (dayType == CalendarITrigger.WEEK_DAYS) {
            jo.put("weekDays", getWeekDays());
        } else if (dayType == CalendarITrigger.MONTH_DAYS) {
            jo.put("monthDays", getMonthDays());
        }
        jo.put("months", getMonths());
        return jo;
    }

    public Trigger createTrigger(){
        // The name is "trigger_", the current milliseconds, "_" and 3, in group ReportJobs.
        CronTrigger cronTrigger = new CronTrigger("trigger_" + System.currentTimeMillis() + "_" + this.getITriggerIdPrefix(), "ReportJobs");

		// IMMEDIATE leaves the Quartz start time at its default; ON needs a start time; any other
		// start type, or ON without a time, throws IllegalStateException.
		if (getStartType() != ITrigger.IMMEDIATE) {
			if (getStartType() == ITrigger.ON && getStartTime() != null) {
				cronTrigger.setStartTime(getStartTime());
			} else {
				throw new IllegalStateException("The statemenet is illegal.");
			}
		}
    	
		if(getEndTime() != null){
			cronTrigger.setEndTime(getEndTime());
		}
		
        // Cron fields are seconds, minutes, hours, day of month, month, day of week, with '?' in
        // the unused day field. E.g. minutes 30, hours 8, months "*": EVERY_DAY gives "0 30 8 * *
        // ?", WEEK_DAYS with "2,6" gives "0 30 8 ? * 2,6", MONTH_DAYS with "32" gives "0 30 8 L *
        // ?".
        StringBuffer expression = new StringBuffer();
        expression.append('0').append(' ');
        expression.append(getMinutes()).append(' ');
        expression.append(getHours()).append(' ');
        if(getDayType() == EVERY_DAY) {
            expression.append('*').append(' ');
            expression.append(getMonths()).append(' ');
            expression.append('?');
        } else if(getDayType() == WEEK_DAYS) {
            expression.append('?').append(' ');
            expression.append(getMonths()).append(' ');
            expression.append(getWeekDays());
        } else if(getDayType() == MONTH_DAYS) {
            // replace() turns every "32" into "L". createTriggers splits a leading or trailing "32"
            // off a list; "L" among other days is refused by Quartz, and that throws below.
            String monthDaysExpression = getMonthDays().replace("32", "L");
            expression.append(monthDaysExpression).append(' ');
            expression.append(getMonths()).append(' ');
            expression.append('?');
        }

        try {
            cronTrigger.setCronExpression(expression.toString());
        } catch (ParseException e) {
            // A rejected expression surfaces as an unchecked exception carrying the parse message.
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Fire times are computed in the zone named by timeZoneID.
        cronTrigger.setTimeZone(TimeZone.getTimeZone(getTimeZoneID()));
		// Missed fire times are not made up; the trigger moves on to its next regular time.
		cronTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        return cronTrigger;
    }
    
    /**
     * 仅对CalendarITrigger 生效.选择最后一天 需要和固定日期同时显示, 所以trigger中选择最后一天和指定日期,同时存在,
     * 都执行.
     */
    public List<Trigger> createTriggers() {
    	List<Trigger> triggerList = new ArrayList<Trigger>();
    	
		// When day 32 is mixed with other days, two triggers are made, e.g. "1,15,32" gives one
		// for "1,15" and one for "32". Only a leading or trailing 32 is split. monthDays is
		// rewritten for each trigger and set back at the end. Both triggers are made in the same
		// millisecond, so the last-day one gets "_L" after its name.
		String configuredDays = monthDays;
		if (monthDays.endsWith(",32")) {
			monthDays = monthDays.substring(0, monthDays.length() - 3);
			triggerList.add(createTrigger());
			monthDays = "32";
			triggerList.add(createTrigger());
			triggerList.get(1).setName(triggerList.get(1).getName() + "_L");
		} else if (monthDays.startsWith("32,")) {
			monthDays = monthDays.substring(3);
			triggerList.add(createTrigger());
			monthDays = "32";
			triggerList.add(createTrigger());
			triggerList.get(1).setName(triggerList.get(1).getName() + "_L");
		} else {//只选择最后一天或具体日 ,只需要按照页面配置构建output即可.
			triggerList.add(createTrigger());
		}
		// Restoring the configured list keeps getMonthDays, createJSONConfig and equals seeing
		// what was set.
		monthDays = configuredDays;
		return triggerList;
    }

    @Override
    public ITrigger analyzeJSON(JSONObject jo) {
        try {
            // A new instance is filled and the receiver is left unchanged; timeZoneID is not read,
            // so the result keeps the JVM default zone.
            CalendarITrigger trigger=new CalendarITrigger();
            long startType = jo.getLong("startType");
            trigger.setStartType(startType);
            if (startType == ITrigger.ON) {
			    String startTimeText = jo.getString("startTime");
                try {
                    Date startTime = DateUtils.DATETIMEFORMAT2.parse(startTimeText);
                    trigger.setStartTime(startTime);
                } catch (ParseException pe) {
                    FRContext.getLogger().error(pe.getMessage(),pe);
                }
            }

            if (jo.has("endTime")) {
			    String endTimeText = jo.getString("endTime");
                try {
                    Date endTime = DateUtils.DATETIMEFORMAT2.parse(endTimeText);
                    trigger.setEndTime(endTime);
                } catch (ParseException pe) {
                    FRContext.getLogger().error(pe.getMessage(),pe);
                }
            }

            // A missing key makes these getters throw JSONException, which is logged below and
            // yields a null result.
            long dayType = jo.getLong("dayType");
            trigger.setDayType(dayType);
            trigger.setMinutes(jo.getLong("minutes"));
            trigger.setHours(jo.getLong("hours"));
            trigger.setMonths(jo.getString("months"));

            if (dayType == CalendarITrigger.WEEK_DAYS) {
                trigger.setWeekDays(jo.getString("weekDays"));
            } else if (dayType == CalendarITrigger.MONTH_DAYS) {
                trigger.setMonthDays(jo.getString("monthDays"));
            }
            // id is optional; without it the trigger keeps -1.
            if (jo.has("id")) {
                trigger.setId(jo.optLong("id"));
            }
            return trigger;
        } catch (JSONException e) {
           FRContext.getLogger().error(e.getMessage(),e);
        }
        return null;
    }

    @Override
    public int getITriggerIdPrefix() {
        return CalendarITrigger.TYPE;
    }

    public long getMinutes() {
        return minutes;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public long getHours() {
        return hours;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public long getDayType() {
        return dayType;
    }

    public void setDayType(long dayType) {
        this.dayType = dayType;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getMonthDays() {
        return monthDays;
    }

    public void setMonthDays(String monthDays) {
        this.monthDays = monthDays;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }
    
	public boolean equals(Object obj) {//增加类型判断.如果类型不等, 直接false.
		if(!(obj instanceof CalendarITrigger)){
			return false;
		}
		CalendarITrigger ct = (CalendarITrigger)obj;
		// Only the end time and schedule fields are compared; id, version, start settings and time
		// zone from ITrigger are not part of equality.
		return ComparatorUtils.equals(this.getEndTime(), ct.getEndTime()) 
				&& this.getMinutes() == ct.getMinutes() 
				&& this.getHours() == ct.getHours()
				&& this.getDayType() == ct.getDayType()
				&& ComparatorUtils.equals(this.getWeekDays(), ct.getWeekDays())
				&& ComparatorUtils.equals(this.getMonthDays(), ct.getMonthDays())
				&& ComparatorUtils.equals(this.getMonths(), ct.getMonths());
	} 
}
