/*
 * Exposes each schedule table's mapper under a nested holder class named after the table. Each
 * holder points at the same mapper object that its entity class already defines, so either lookup
 * yields one schema and one set of column rules. Reading a holder's field first initializes that
 * entity class.
 */
package com.fr.schedule;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;

/**
 * The schedule table mappers for an adapted platform database. The tables keep one schema in
 * both cases, so these are the default mappers (a session finds one mapper per class).
 */
public class SchedulePlateMappers {

    /**
     * Holds the very object ScheduleTask.OBJECT_MAPPER refers to, not a copy, so any change to
     * that mapper shows here too.
     */
    public static class SCHEDULETASK {
        public static final ObjectTableMapper OBJECT_MAPPER = ScheduleTask.OBJECT_MAPPER;
    }

    public static class SCHEDULEDOUTPUT {
        public static final ObjectTableMapper OBJECT_MAPPER = ScheduledOutput.OBJECT_MAPPER;
    }

    public static class FILEACTIONLIST {
        public static final ObjectTableMapper OBJECT_MAPPER = FileActionList.OBJECT_MAPPER;
    }

    public static class EMAILNOTIFICATION {
        public static final ObjectTableMapper OBJECT_MAPPER = EmailNotification.OBJECT_MAPPER;
    }

    public static class FTPTRANSMISSION {
        public static final ObjectTableMapper OBJECT_MAPPER = FTPTransmission.OBJECT_MAPPER;
    }

    public static class PRINTRWORKBOOKACTION {
        public static final ObjectTableMapper OBJECT_MAPPER = PrintRWorkbookAction.OBJECT_MAPPER;
    }

    public static class PUSHOUTPUTFILEACTION {
        public static final ObjectTableMapper OBJECT_MAPPER = PushOutputFileAction.OBJECT_MAPPER;
    }

    public static class CLASSOUTPUTFILEACTION {
        public static final ObjectTableMapper OBJECT_MAPPER = ClassOutputFileAction.OBJECT_MAPPER;
    }

    /**
     * Same pattern as the schedule classes, but for the link output table.
     */
    public static class SCHEDULELINKOUTPUT {
        public static final ObjectTableMapper OBJECT_MAPPER = ScheduleLinkOutput.OBJECT_MAPPER;
    }

    /**
     * The entry classes call their mapper TABLE_MAPPER rather than OBJECT_MAPPER. This holder and
     * FILEENTRY still expose it as OBJECT_MAPPER, so every holder is read the same way.
     */
    public static class REPORTLETENTRY {
        public static final ObjectTableMapper OBJECT_MAPPER = ReportletEntry.TABLE_MAPPER;
    }

    public static class FILEENTRY {
        public static final ObjectTableMapper OBJECT_MAPPER = FileEntry.TABLE_MAPPER;
    }
}
