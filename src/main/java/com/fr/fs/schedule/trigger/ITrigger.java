/*
 * Base for schedule triggers, holding the settings every trigger kind shares: database id and
 * version, time zone, start type and start and end times. Subclasses add their own schedule, build
 * Quartz triggers from it and parse themselves from JSON, extending the base JSON from
 * createJSONConfig. The static field mappers tie these fields to database columns and turn
 * timestamps read from JDBC into java.util.Date.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.org.quartz.Trigger;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract  class ITrigger implements XMLable{

    private static final long serialVersionUID = 1L;
    
	/**
	 * Values of startType; with ON a startTime is expected.
	 */
	public static final int IMMEDIATE = 1;
	public static final int ON = 2;


	/**
	 * 等待状态标记
	 */
	public static int WAITSTATE = -2;
	
	/**
	 * Maps endTime to a TIMESTAMP column. Stored values pass through unchanged. A read
	 * java.sql.Timestamp or Oracle TIMESTAMP becomes a java.util.Date with the same milliseconds.
	 * If the Oracle conversion fails, the error is logged and the raw value returned. This mapper
	 * is kept outside ITRIGGER_FIELDMAPPER.
	 */
	public static CommonFieldColumnMapper EndTimeFieldMapper = new CommonFieldColumnMapper("endTime",
			java.sql.Types.TIMESTAMP, "endTime", new ColumnSize(), true, new FCValueMapper() {

				@Override
				public Object field2Value(Object fieldValue) {
					return fieldValue;
				}

				@Override
				public Object value2Field( Object value) {
					if (value instanceof java.sql.Timestamp) {
						return new Date(((java.sql.Timestamp) value).getTime());
					} else if (value instanceof oracle.sql.TIMESTAMP) {
						try {
							return new java.util.Date(((oracle.sql.TIMESTAMP) value).timestampValue().getTime());
						} catch (SQLException ex) {
							FRContext.getLogger().error(ex.getMessage(), ex);
						}
						return value;
					}
					return value;
				}

			});
    
    /**
     * Column mappings for id as primary key, timezone_id, start_type and startTime; the startTime
     * converter works like the one in EndTimeFieldMapper.
     */
    public static final FieldColumnMapper[] ITRIGGER_FIELDMAPPER = new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", java.sql.Types.INTEGER, new ColumnSize(20), false, true), 
            new CommonFieldColumnMapper("timeZoneID",
                java.sql.Types.VARCHAR, "timezone_id", new ColumnSize(255), true),

            new CommonFieldColumnMapper("startType",
                java.sql.Types.INTEGER, "start_type", new ColumnSize(5), true),

            new CommonFieldColumnMapper("startTime",
                    java.sql.Types.TIMESTAMP, "startTime", new ColumnSize(), true, new FCValueMapper() {


						@Override
						public Object field2Value(Object fieldValue) {
							return fieldValue;
						}

						@Override
						public Object value2Field( Object value){
							if (value instanceof java.sql.Timestamp) {
								return new Date(((java.sql.Timestamp) value).getTime());
							} else if (value instanceof oracle.sql.TIMESTAMP) {
								try {
									return new java.util.Date(((oracle.sql.TIMESTAMP) value).timestampValue().getTime());
								} catch (SQLException ex) {
									FRContext.getLogger().error(ex.getMessage(), ex);
								}
								return value;
							}
							return value;
						}

					})

		

    };



	/**
	 * Stays -1 until setId gives a value; analyzeJSON keeps it when the JSON has no id.
	 */
	private long id = -1;
	private long version;
	/**
	 * Defaults to the JVM's zone at construction; CalendarITrigger hands it to Quartz as the
	 * trigger zone.
	 */
	private String timeZoneID = TimeZone.getDefault().getID();
	private long startType = ITrigger.IMMEDIATE;
    //startTime，endTime都应根据ZoneID进行调整
	private Date startTime = null; 
	private Date endTime = null;

    /**
     * Holds only id, startType and a formatted startTime when set; subclasses add their own keys,
     * endTime included.
     */
    public JSONObject createJSONConfig()throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("id",this.getId());
        jo.put("startType", getStartType());
        
       	Date startTime = getStartTime();
        if (startTime != null) {
            jo.put("startTime", DateUtils.DATETIMEFORMAT2.format(startTime));
        }
        return jo;
    }

    public abstract Trigger createTrigger();
    
    /**
     * 如果返回的值为null,说明是单个trigger.否则为返回的集合大小即为trigger数目.
     */
    public List<Trigger> createTriggers(){
    	return null;
    }

    public abstract int getITriggerIdPrefix();

    public abstract ITrigger analyzeJSON(JSONObject jo);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getTimeZoneID() {
        return timeZoneID;
    }

    public void setTimeZoneID(String timeZoneID) {
    	this.timeZoneID = timeZoneID;
    }

    public long getStartType() {
        return startType;
    }

    public void setStartType(long startType) {
        this.startType = startType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    
    /**
     * Both are empty, so the XML form carries no trigger data.
     */
    public void readXML(XMLableReader reader){}
    
    public void writeXML(XMLPrintWriter writer){}
    
    public boolean equals(Object obj){
		if(!(obj instanceof ITrigger)){
			return false;
		}
		ITrigger trigger = (ITrigger)obj;
    	// Equality covers id, version, start time, start type and zone, but not endTime.
    	return trigger.getId() == this.getId() 
    			&& trigger.getVersion() == this.getVersion()
    			&& ComparatorUtils.equals(trigger.getStartTime(), this.getStartTime())
    			&& trigger.getStartType() == this.getStartType()
    			&& ComparatorUtils.equals(trigger.getTimeZoneID(), this.getTimeZoneID());
    }
    
    public Object clone()throws CloneNotSupportedException{
    	// startTime is copied so the clone can change it without touching this object; endTime is
    	// not copied, so both share one Date.
    	ITrigger it = (ITrigger)super.clone();
    	if(this.startTime != null){
    		it.startTime = (Date)this.startTime.clone();
    	}
    	return it;
    }

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
