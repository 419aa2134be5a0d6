/*
 * Parses a node's alert setting once, then answers how long after sending it fires and by which
 * channel.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;

/**
 * A node's overdue alert: {"time": n, "unit": "m" | "h" | "d", "way": "email" | "toast" | "all"};
 * it fires n units after the instance was sent.
 */
public class AlertControl {
    private final long time;
    private final String unit;
    private final String way;

    /**
     * A missing time reads as 0 and a missing way as "", so neither gives a valid or delivering
     * alert; malformed text throws.
     */
    public AlertControl(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        this.time = jo.optLong("time");
        this.unit = jo.optString("unit", "h");
        this.way = jo.optString("way");
    }

    public boolean isValid() {
        return time > 0;
    }

    public long getTimeMil() {
        // Any unit other than d or m counts as hours: {"time": 2, "unit": "h"} gives 2 × 60 × 60 ×
        // 1000 = 7,200,000 ms.
        long minutes = "d".equals(unit) ? 24 * 60 : "m".equals(unit) ? 1 : 60;
        return time * minutes * 60 * 1000L;
    }

    public String getTimeString() {
        return time + unit;
    }

    public boolean isEmail() {
        return "email".equals(way);
    }

    public boolean isToast() {
        return "toast".equals(way);
    }

    /**
     * The three checks are exclusive; "all" does not make isEmail or isToast true.
     */
    public boolean isAll() {
        return "all".equals(way);
    }
}
