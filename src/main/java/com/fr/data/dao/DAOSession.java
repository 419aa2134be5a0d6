/*
 * Maps objects to rows of the platform database with hand-built SQL. Each public call finds the
 * ObjectTableMapper for the class, builds a statement from its field mappers and binds a parameter
 * list on a fresh connection that is closed before returning. Values pass through each mapper's
 * field2Value or value2Field. On the way in, dates are then turned into Timestamps; on the way
 * out, values are narrowed to the field's Java type. The primary key is a numeric field that the
 * database generates when an object is saved without one.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.WhereCondition;
import com.fr.web.core.db.PlatformXDB;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores mapped objects in the platform database. Fields are named by their Java names and read and
 * written by reflection; each mapper's table is created on first use when it is missing. Failures
 * come out as RuntimeExceptions.
 */
public class DAOSession {
    /**
     * Never null; an empty array means that only registered mappers are used.
     */
    private ObjectTableMapper[] mappers;

    /**
     * The given mappers come before the ones registered for the same classes.
     */
    public DAOSession(ObjectTableMapper... mappers) {
        this.mappers = mappers == null ? new ObjectTableMapper[0] : mappers;
    }

    /**
     * The object with the id, or null when there is none.
     */
    public Object load(Class c, long id) {
        ObjectTableMapper m = mapper(c);
        // The id is bound as a Long parameter; at most one row is expected, and only the first row
        // is returned.
        List list = select(m, new WhereCondition(WhereCondition.EQ, m.getPrimaryKey().getColumnName(), id), null, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Updates the object's row, or inserts it when the object has no id yet or its row is missing.
     */
    public boolean saveOrUpdate(Object o) {
        // An id above 0 tries an update first, and when that changes no row, save inserts the
        // object keeping that id. An id of 0 or below goes straight to save and gets a generated
        // key.
        return (idOf(o, mapper(o.getClass())) > 0 && update(o)) || save(o);
    }

    /**
     * Inserts the object. Without an id (<= 0) it gets a generated one, written into its id field.
     */
    public boolean save(Object o) {
        ObjectTableMapper m = mapper(o.getClass());
        PrimaryKeyFCMapper pk = m.getPrimaryKey();
        // Decided once here: when the id is to be generated, the key column is left out of the
        // INSERT so the identity column fills it.
        boolean generate = idOf(o, m) <= 0;
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        FieldColumnMapper[] fs = m.getFieldColumnMappers();
        for (int i = 0; i < fs.length; i++) {
            if (generate && fs[i] == pk) {
                continue;
            }
            columns.append(params.isEmpty() ? "" : ", ").append(quote(fs[i].getColumnName()));
            marks.append(params.isEmpty() ? "?" : ", ?");
            params.add(toColumn(fs[i], get(o, fs[i].getFieldName())));
        }
        // For example, fields id (the key) and name with no id give INSERT INTO "T" ("NAME")
        // VALUES (?); a mapper whose only column is the generated key has no values left, so it
        // uses DEFAULT VALUES.
        String sql = "INSERT INTO " + quote(m.getTable().getName()) + (params.isEmpty() ? " DEFAULT VALUES" : " (" + columns + ") VALUES (" + marks + ")");
        Connection conn = open(m);
        try {
            PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            bind(ps, params);
            boolean done = ps.executeUpdate() > 0;
            if (generate) {
                ResultSet keys = ps.getGeneratedKeys();
                // The first generated key is written back into the id field, and set converts it
                // to that field's type.
                if (keys.next()) {
                    set(o, pk.getFieldName(), keys.getObject(1));
                }
            }
            return done;
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            close(conn);
        }
    }

    /**
     * Writes the object's fields into the row of its id; false when there is no such row.
     */
    public boolean update(Object o) {
        ObjectTableMapper m = mapper(o.getClass());
        PrimaryKeyFCMapper pk = m.getPrimaryKey();
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(m.getTable().getName())).append(" SET ");
        List<Object> params = new ArrayList<Object>();
        FieldColumnMapper[] fs = m.getFieldColumnMappers();
        for (int i = 0; i < fs.length; i++) {
            if (fs[i] != pk) {
                sql.append(params.isEmpty() ? "" : ", ").append(quote(fs[i].getColumnName())).append(" = ?");
                params.add(toColumn(fs[i], get(o, fs[i].getFieldName())));
            }
        }
        // The key condition is appended after the SET values, so its parameter lands last, just as
        // its '?' does.
        sql.append(" WHERE ").append(new WhereCondition(WhereCondition.EQ, pk.getColumnName(), idOf(o, m)).toSQL(params));
        return execute(m, sql.toString(), params) > 0;
    }

    public boolean delete(Object o) {
        // Deletes by id only; the object's other field values are ignored.
        return deleteByPrimaryKey(o.getClass(), idOf(o, mapper(o.getClass())));
    }

    public boolean deleteByPrimaryKey(Class c, long id) {
        ObjectTableMapper m = mapper(c);
        return delete(m, new WhereCondition(WhereCondition.EQ, m.getPrimaryKey().getColumnName(), id));
    }

    public List list(Class c) {
        return select(mapper(c), null, null, true);
    }

    public List listByFieldValue(Class c, String field, Object value) {
        ObjectTableMapper m = mapper(c);
        return select(m, condition(m, field, WhereCondition.EQ, value), null, true);
    }

    /**
     * Objects whose fields compare with the values by the operators (WhereCondition codes), all
     * holding; null arrays mean all objects. Sorted by sortField when it is a mapped field.
     */
    public List listByFieldValues(Class c, String[] fields, Object[] values, int[] ops, String sortField, boolean asc) {
        ObjectTableMapper m = mapper(c);
        WhereCondition where = null;
        // fields, values and ops are read at the same index, so values and ops must be at least as
        // long as fields; each field name is checked against the mapper first.
        if (fields != null && fields.length > 0) {
            WhereCondition[] conditions = new WhereCondition[fields.length];
            for (int i = 0; i < fields.length; i++) {
                conditions[i] = condition(m, fields[i], ops[i], values[i]);
            }
            where = WhereCondition.joinAnd(conditions);
        }
        return select(m, where, sortField, asc);
    }

    /**
     * Objects whose row meets the condition (on column names), sorted by sortField when it is a mapped field.
     */
    public List listByWhere(Class c, WhereCondition where, String sortField, boolean asc) {
        // The condition must use database column names, because toSQL quotes them upper-cased and
        // field names aren't translated here.
        return select(mapper(c), where, sortField, asc);
    }

    /**
     * The distinct values of the field over all rows.
     */
    public List listFieldValue(Class c, String field) {
        ObjectTableMapper m = mapper(c);
        FieldColumnMapper f = fieldMapper(m, field);
        // The field's Java type lets coerce narrow values; for example, a SMALLINT column that
        // JDBC returns as Integer becomes a Short for a short field.
        Class<?> type = field(m.getBeanClass(), field).getType();
        String sql = "SELECT DISTINCT " + quote(f.getColumnName()) + " FROM " + quote(m.getTable().getName());
        Connection conn = open(m);
        try {
            ResultSet rs = conn.prepareStatement(sql).executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                list.add(coerce(f.value2Field(rs.getObject(1)), type));
            }
            return list;
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            close(conn);
        }
    }

    private List select(ObjectTableMapper m, WhereCondition where, String sortField, boolean asc) {
        FieldColumnMapper[] fs = m.getFieldColumnMappers();
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < fs.length; i++) {
            sql.append(i > 0 ? ", " : "").append(quote(fs[i].getColumnName()));
        }
        sql.append(" FROM ").append(quote(m.getTable().getName()));
        List<Object> params = new ArrayList<Object>();
        if (where != null) {
            sql.append(" WHERE ").append(where.toSQL(params));
        }
        // An unknown or null sortField leaves the rows unsorted rather than failing.
        FieldColumnMapper sort = sortField == null ? null : m.getFieldMapper(sortField);
        if (sort != null) {
            sql.append(" ORDER BY ").append(quote(sort.getColumnName())).append(asc ? " ASC" : " DESC");
        }
        Connection conn = open(m);
        try {
            PreparedStatement ps = conn.prepareStatement(sql.toString());
            bind(ps, params);
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                // Each row needs a no-argument constructor, private ones allowed; a class without
                // one fails with the wrapped reflection exception.
                Constructor<?> constructor = m.getBeanClass().getDeclaredConstructor();
                constructor.setAccessible(true);
                Object o = constructor.newInstance();
                // Columns were selected in mapper order, so column i + 1 of the row belongs to
                // mapper i.
                for (int i = 0; i < fs.length; i++) {
                    set(o, fs[i].getFieldName(), fs[i].value2Field(rs.getObject(i + 1)));
                }
                list.add(o);
            }
            return list;
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            close(conn);
        }
    }

    private boolean delete(ObjectTableMapper m, WhereCondition where) {
        List<Object> params = new ArrayList<Object>();
        // Only key-based deletes reach here; the result is true when at least one row was removed.
        String sql = "DELETE FROM " + quote(m.getTable().getName()) + " WHERE " + where.toSQL(params);
        return execute(m, sql, params) > 0;
    }

    /**
     * Shared by update and delete: returns the changed row count and always closes its connection.
     */
    private int execute(ObjectTableMapper m, String sql, List<Object> params) {
        Connection conn = open(m);
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw wrap(e);
        } finally {
            close(conn);
        }
    }

    /**
     * A connection to the platform database, with the mapper's table created if it is missing.
     */
    private static Connection open(ObjectTableMapper m) {
        Connection conn = null;
        try {
            conn = PlatformXDB.getDB().createConnection();
            // The table name is looked up upper-cased to match the quoted upper-case names used in
            // every statement, because quoted identifiers are case-sensitive.
            ResultSet tables = conn.getMetaData().getTables(null, null, m.getTable().getName().toUpperCase(Locale.ENGLISH), null);
            if (!tables.next()) {
                // The table is created on the same connection before that connection is handed
                // out, so the first statement for a new mapper finds its table.
                conn.createStatement().execute(createTableSQL(m));
            }
            return conn;
        } catch (Exception e) {
            // On failure the connection is closed here, because the caller never receives it.
            close(conn);
            throw wrap(e);
        }
    }

    private static String createTableSQL(ObjectTableMapper m) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(m.getTable().getName())).append(" (");
        FieldColumnMapper[] fs = m.getFieldColumnMappers();
        for (int i = 0; i < fs.length; i++) {
            sql.append(i > 0 ? ", " : "").append(quote(fs[i].getColumnName())).append(' ').append(typeName(fs[i]));
            if (fs[i] instanceof PrimaryKeyFCMapper) {
                // The key column is an identity starting at 1, which is why save treats ids of 0
                // and below as not yet assigned.
                sql.append(" GENERATED BY DEFAULT AS IDENTITY (START WITH 1) PRIMARY KEY");
            } else if (!fs[i].isNullable()) {
                sql.append(" NOT NULL");
            }
        }
        return sql.append(")").toString();
    }

    /**
     * The column type for the mapper's java.sql.Types code: text types with their size, others by the code's name.
     */
    private static String typeName(FieldColumnMapper f) {
        int size = f.getColumnSize().getSize();
        // Text columns get their size, or 255 when the size is 0: size 0 gives VARCHAR(255) and
        // size 64 gives VARCHAR(64). LONGVARCHAR also becomes VARCHAR.
        if (f.getSqlType() == Types.VARCHAR || f.getSqlType() == Types.LONGVARCHAR) {
            return "VARCHAR(" + (size > 0 ? size : 255) + ")";
        }
        // Other codes are named by reverse lookup over the public constants of java.sql.Types, so
        // Types.BIGINT becomes BIGINT and Types.TIMESTAMP becomes TIMESTAMP.
        Field[] codes = Types.class.getFields();
        for (int i = 0; i < codes.length; i++) {
            try {
                if (codes[i].getInt(null) == f.getSqlType()) {
                    return codes[i].getName();
                }
            } catch (IllegalAccessException e) {
                throw wrap(e);
            }
        }
        throw new IllegalArgumentException("unknown sql type " + f.getSqlType());
    }

    private ObjectTableMapper mapper(Class c) {
        // Walks from the class up through its superclasses, and at each level the session's own
        // mappers win over registered ones. A subclass with no mapper of its own is therefore
        // stored in its superclass's table.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (int i = 0; i < mappers.length; i++) {
                if (mappers[i].getBeanClass() == k) {
                    return mappers[i];
                }
            }
            ObjectTableMapper m = ObjectTableMapper.getRegistered(k);
            if (m == null) {
                try {
                    // a mapper kept in a static field of the class registers when the class is initialised
                    Class.forName(k.getName(), true, k.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw wrap(e);
                }
                m = ObjectTableMapper.getRegistered(k);
            }
            if (m != null) {
                return m;
            }
        }
        throw new IllegalArgumentException("no table mapper for " + c.getName());
    }

    private static FieldColumnMapper fieldMapper(ObjectTableMapper m, String field) {
        FieldColumnMapper f = m.getFieldMapper(field);
        if (f == null) {
            throw new IllegalArgumentException("field " + field + " is not mapped for " + m.getBeanClass().getName());
        }
        return f;
    }

    private static WhereCondition condition(ObjectTableMapper m, String field, int op, Object value) {
        FieldColumnMapper f = fieldMapper(m, field);
        // The comparison value goes through the same conversion as stored values, so a Date
        // compares against its stored Timestamp.
        return new WhereCondition(op, f.getColumnName(), toColumn(f, value));
    }

    private static long idOf(Object o, ObjectTableMapper m) {
        Object id = get(o, m.getPrimaryKey().getFieldName());
        // A null id counts as 0, meaning not yet saved; any Number type is accepted.
        return id == null ? 0 : ((Number) id).longValue();
    }

    /**
     * The value a field's value is stored as.
     */
    private static Object toColumn(FieldColumnMapper f, Object fieldValue) {
        Object v = f.field2Value(fieldValue);
        // Plain java.util.Date values become Timestamps that setObject can bind; SQL Date, Time
        // and Timestamp values pass through unchanged.
        if (v instanceof java.util.Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Time)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        return v;
    }

    /**
     * The value as the field's type holds it: numbers of the field's width, plain dates.
     */
    private static Object coerce(Object v, Class<?> type) {
        // Converts numbers to the field's width; for example, a Long 7 becomes Integer 7 for an
        // int field. Out-of-range values wrap as Java narrowing does, and other types pass through
        // unchanged.
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == short.class || type == Short.class) {
                return n.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return n.byteValue();
            }
        }
        if (v instanceof java.util.Date && type == java.util.Date.class) {
            // Timestamps read back become plain Dates for Date fields, because Timestamp.equals
            // never matches a plain Date.
            return new java.util.Date(((java.util.Date) v).getTime());
        }
        return v;
    }

    private static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw wrap(e);
        }
    }

    private static void set(Object o, String name, Object value) {
        Field f = field(o.getClass(), name);
        Object v = coerce(value, f.getType());
        // A null column value leaves a primitive field at its current value instead of failing in
        // Field.set.
        if (v == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw wrap(e);
        }
    }

    /**
     * The field of the class or of a superclass, private ones included.
     */
    private static Field field(Class<?> c, String name) {
        // The class itself is searched first, so a subclass field hides a superclass field with
        // the same name.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + c.getName());
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i) == null) {
                // A null has no type for setObject to infer, so it is bound explicitly as
                // Types.NULL.
                ps.setNull(i + 1, Types.NULL);
            } else {
                ps.setObject(i + 1, params.get(i));
            }
        }
    }

    private static String quote(String name) {
        // Upper-casing uses the English locale, so the names don't change under locales such as
        // Turkish, where i upper-cases differently.
        return "\"" + name.toUpperCase(Locale.ENGLISH) + "\"";
    }

    private static void close(Connection conn) {
        try {
            // Close failures are ignored so they can't hide the result or an exception already
            // being thrown.
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // nothing more to release
        }
    }

    private static RuntimeException wrap(Exception e) {
        // Unchecked exceptions pass through as they are; checked ones are wrapped with the
        // original as the cause.
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }
}
