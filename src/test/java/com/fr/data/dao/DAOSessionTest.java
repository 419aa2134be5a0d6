/*
 * Exercises the object-to-table mapping layer against a temporary environment. Bean has one field
 * inherited from Base and is mapped column by column in MAPPER. CalendarITrigger is mapped through
 * the trigger mappers that ITrigger declares, plus one extra column. Each test saves rows through
 * a DAOSession built on a mapper, then reads them back by key, by field values with operator
 * codes, or by a WhereCondition tree. A session created with no mapper still loads Bean, so a
 * mapper given to one session serves later ones.
 */
package com.fr.data.dao;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.WhereCondition;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DAOSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * actionListId is private to Base and so is not a member of Bean; the tests reach it through a
     * cast to Base, and the mapper has to find it on the superclass.
     */
    static class Base {
        private long actionListId;
    }

    /**
     * Mapped like ProcessTaskImpl.TABLE_MAPPER (columns named as the fields), with an inherited field
     * as in PushMSGOutputFileAction and a value mapper storing an object as text.
     */
    static class Bean extends Base {
        /**
         * A fresh bean starts at -1, meaning it has no row yet; saving it writes a generated
         * positive key back into this field.
         */
        private long id = -1L;
        private String name;
        private int state;
        private boolean alerted;
        private Date sendTime;
        private String completeState;
        private String[] tags;
    }

    /**
     * Each mapper takes a field name, a java.sql.Types code (the same slot takes Types.VARCHAR in
     * triggerColumns) and a column size; columns are named as the fields, except tags, which gets
     * the column tag_list and a value mapper.
     */
    static final ObjectTableMapper MAPPER = new ObjectTableMapper(Bean.class, new Table("FR_TEST_BEAN"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
                    new CommonFieldColumnMapper("actionListId", -5, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("name", 12, new ColumnSize(1024), true),
                    new CommonFieldColumnMapper("state", -6, new ColumnSize(1), false),
                    new CommonFieldColumnMapper("alerted", 16, new ColumnSize(1), false),
                    new CommonFieldColumnMapper("sendTime", 93, new ColumnSize(10), true),
                    new CommonFieldColumnMapper("completeState", 12, new ColumnSize(2048), true),
                    new CommonFieldColumnMapper("tags", 12, "tag_list", new ColumnSize(255), true, new FCValueMapper() {
                        @Override
                        public Object field2Value(Object fieldValue) {
                            // An array is stored as one comma-joined string, so {"a","b"} becomes
                            // "a,b"; null stays null for the nullable column.
                            return fieldValue == null ? null : String.join(",", (String[]) fieldValue);
                        }

                        @Override
                        public Object value2Field(Object value) {
                            // Reading splits on commas, so "a,b" gives back {"a","b"};
                            // String.split drops trailing empty strings.
                            return value == null ? null : ((String) value).split(",");
                        }
                    })}, 0);

    /**
     * The trigger columns as ITrigger declares them, its end time mapper and one column of the subclass.
     */
    static final ObjectTableMapper TRIGGER_MAPPER = new ObjectTableMapper(CalendarITrigger.class,
            new Table("FR_TEST_TRIGGER"), triggerColumns());

    /**
     * With n declared trigger mappers, copyOf returns an array of n+2 with nulls in slots n and
     * n+1. Both slots are then filled with the end time mapper and a month_days column that only
     * CalendarITrigger has.
     */
    private static FieldColumnMapper[] triggerColumns() {
        int n = ITrigger.ITRIGGER_FIELDMAPPER.length;
        FieldColumnMapper[] columns = Arrays.copyOf(ITrigger.ITRIGGER_FIELDMAPPER, n + 2);
        columns[n] = ITrigger.EndTimeFieldMapper;
        columns[n + 1] = new CommonFieldColumnMapper("monthDays", Types.VARCHAR, "month_days", new ColumnSize(255), true);
        return columns;
    }

    private DAOSession session;

    @Before
    public void setUp() {
        // Every test gets a new environment folder; the row counts asserted below (one row, then
        // four) assume each test starts with an empty table.
        FRContext.setCurrentEnv(new Env(tmp.getRoot().getAbsolutePath()));
        session = new DAOSession(MAPPER);
    }

    /**
     * Builds a bean with sendTime in epoch milliseconds; id stays -1, alerted stays false and tags
     * stays null.
     */
    private static Bean bean(String name, int state, long sendTime, String completeState) {
        Bean b = new Bean();
        b.name = name;
        b.state = state;
        b.sendTime = new Date(sendTime);
        b.completeState = completeState;
        return b;
    }

    @Test
    public void saveLoadUpdateDelete() {
        Bean b = bean("first", 2, 1000L, "{}");
        b.alerted = true;
        b.tags = new String[]{"a", "b"};
        ((Base) b).actionListId = 7L;
        // The id is -1, so saveOrUpdate inserts the row.
        assertTrue(session.saveOrUpdate(b));
        assertTrue(b.id > 0);

        // another session finds the row through the registered mapper
        Bean loaded = (Bean) new DAOSession().load(Bean.class, b.id);
        assertEquals("first", loaded.name);
        assertEquals(2, loaded.state);
        assertTrue(loaded.alerted);
        // Date equality compares milliseconds, so the timestamp column has to keep 1000 ms
        // exactly.
        assertEquals(new Date(1000L), loaded.sendTime);
        assertArrayEquals(new String[]{"a", "b"}, loaded.tags);
        assertEquals(7L, ((Base) loaded).actionListId);

        loaded.name = "renamed";
        loaded.completeState = null;
        // The loaded bean already has a key, so this call updates the row, and completeState set
        // to null is written as null rather than being skipped.
        assertTrue(session.saveOrUpdate(loaded));
        Bean again = (Bean) session.load(Bean.class, b.id);
        assertEquals("renamed", again.name);
        assertNull(again.completeState);
        // Still one row, so the update did not insert a copy.
        assertEquals(1, session.list(Bean.class).size());

        assertTrue(session.delete(again));
        assertNull(session.load(Bean.class, b.id));
        // Once the row is gone, update and deleteByPrimaryKey return false instead of throwing,
        // since no row matches the key.
        assertFalse(session.update(again));
        assertFalse(session.deleteByPrimaryKey(Bean.class, b.id));
    }

    @Test
    public void triggerThroughITriggerMappers() {
        // Start and end times go through the trigger's own mappers. The exact-class checks on load
        // require plain java.util.Date and not a subclass. The final equality uses
        // CalendarITrigger's own equals over the whole trigger.
        CalendarITrigger trigger = new CalendarITrigger();
        trigger.setTimeZoneID("UTC");
        trigger.setStartType(2);
        trigger.setStartTime(new Date(60000L));
        trigger.setEndTime(new Date(120000L));
        trigger.setMonthDays("1,15");
        assertTrue(new DAOSession(TRIGGER_MAPPER).saveOrUpdate(trigger));
        assertTrue(trigger.getId() > 0);

        CalendarITrigger loaded = (CalendarITrigger) new DAOSession(TRIGGER_MAPPER).load(CalendarITrigger.class, trigger.getId());
        assertEquals(Date.class, loaded.getStartTime().getClass());
        assertEquals(Date.class, loaded.getEndTime().getClass());
        assertEquals(new Date(60000L), loaded.getStartTime());
        assertEquals("UTC", loaded.getTimeZoneID());
        assertEquals(2, loaded.getStartType());
        assertEquals(trigger, loaded);
    }

    @Test
    public void saveOrUpdateInsertsAMissingRowUnderItsId() {
        Bean b = bean("kept", 0, 0L, "{}");
        // Id 50 is set before any row exists, so saveOrUpdate inserts under 50 instead of
        // generating a key. The next plain save must then generate a key above 50.
        b.id = 50L;
        assertTrue(session.saveOrUpdate(b));
        assertEquals(50L, b.id);
        assertEquals("kept", ((Bean) session.load(Bean.class, 50L)).name);
        Bean next = bean("next", 0, 0L, "{}");
        session.save(next);
        assertTrue(next.id > 50L);
    }

    @Test
    public void listsByFieldsOperatorsAndConditions() {
        // Four rows, as name/state/sendTime: a/4/1000, b/1/2000, c/4/3000, a/0/4000.
        session.save(bean("a", 4, 1000L, "[\"ann\"]"));
        session.save(bean("b", 1, 2000L, "[\"bob\",\"ann\"]"));
        session.save(bean("c", 4, 3000L, "[\"a_n\"]"));
        session.save(bean("a", 0, 4000L, "[\"bob\"]"));

        assertEquals(Arrays.asList("a", "a"), names(session.listByFieldValue(Bean.class, "name", "a")));
        // code 1 is not-equal: state 4 means closed, the others are active
        assertEquals(Arrays.asList("a", "b"), names(session.listByFieldValues(Bean.class,
                new String[]{"state"}, new Object[]{4}, new int[]{1}, "sendTime", false)));
        // The call above listed the not-state-4 rows as a (4000) then b (2000), so false sorts
        // newest first. Here the expected b and c, sent at 2000 and 3000, show that codes 2 and 4
        // keep sendTime strictly between 1000 and 4000, ascending.
        assertEquals(Arrays.asList("b", "c"), names(session.listByFieldValues(Bean.class,
                new String[]{"sendTime", "sendTime"}, new Object[]{new Date(1000L), new Date(4000L)},
                new int[]{2, 4}, "sendTime", true)));
        // unknown sort fields are ignored; null arrays list everything
        assertEquals(4, session.listByFieldValues(Bean.class, null, null, null, "sender", true).size());

        // as ProcessManager builds it: state not 4 and completeState containing one of the names
        WhereCondition where = WhereCondition.joinAnd(new WhereCondition[]{
                WhereCondition.create(1, "state", -6, "4"),
                WhereCondition.joinOr(new WhereCondition[]{
                        WhereCondition.create(10, "completeState", 12, "\"ann\""),
                        WhereCondition.create(10, "completeState", 12, "\"a_n\"")})});
        // Only b passes: both rows with state 4 fail the first part, and the second a holds only
        // "bob", so it fails the or-part.
        assertEquals(Arrays.asList("b"), names(session.listByWhere(Bean.class, where, "name", true)));
        // the value's '_' is no wildcard
        assertEquals(Arrays.asList("c"), names(session.listByWhere(Bean.class,
                WhereCondition.create(10, "completeState", 12, "a_n"), null, true)));

        // Compared as sets, so neither the order nor whether "a" appears twice is checked.
        assertEquals(new HashSet<Object>(Arrays.asList("a", "b", "c")),
                new HashSet<Object>(session.listFieldValue(Bean.class, "name")));
        // Null field arrays list all four rows; sorting by name ascending puts both "a" rows
        // first.
        assertEquals(Arrays.asList("a", "a", "b", "c"), names(session.listByFieldValues(Bean.class,
                null, null, null, "name", true)));
    }

    /**
     * Keeps list order, so assertions on the result check order as well as membership.
     */
    private static List<String> names(List beans) {
        String[] names = new String[beans.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Bean) beans.get(i)).name;
        }
        return Arrays.asList(names);
    }
}
