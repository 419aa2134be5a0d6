/*
 * Checks that the result-folder date and time formats combine and parse back to the same minute,
 * that the full stamp contains no colon, slash or space, and that Inter returns a shipped text or,
 * for an unknown key, the key itself.
 */
package com.fr.general;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DateUtilsTest {

    @Test
    public void resultFolderFormatsReadBackWithTheLiteralPatterns() throws Exception {
        Calendar c = Calendar.getInstance();
        c.set(2017, Calendar.MARCH, 5, 10, 30, 0);
        Date d = c.getTime();
        String day = DateUtils.DATEFORMAT2.format(d);
        String time = DateUtils.TIMEFORMAT2.format(d);
        assertEquals("2017-03-05", day);
        assertEquals("1030", time);
        // "2017-03-05 1030" parses back to 10:30 on that day. Both sides are compared to the
        // minute, with the colon removed.
        Date back = new SimpleDateFormat("yyyy-MM-dd HHmm").parse(day + " " + time);
        assertEquals(DateUtils.DATETIMEFORMAT2.format(d).substring(0, 16).replace(":", ""),
                DateUtils.DATETIMEFORMAT2.format(back).substring(0, 16).replace(":", ""));
        assertFalse(DateUtils.getDate2AllIncludeSSS(d).matches(".*[:/ ].*"));
    }

    @Test
    public void interReadsTheShippedTextsAndFallsBackToTheKey() {
        assertEquals("Public", Inter.getLocText("FS-Public-Result_Cpr"));
        assertEquals("No-Such_Key", Inter.getLocText("No-Such_Key"));
    }
}
