/*
 * Builds a small tree of conditions: leaves hold an operator, column and value, and inner nodes
 * hold a joiner and their children. toSQL walks the tree depth first, upper-casing and
 * double-quoting column names and writing '?' for each value. It appends the values to the
 * caller's list in that same order, so the list can be bound to the statement as it is.
 */
package com.fr.data.core.db.dml;

import java.util.List;
import java.util.Locale;

/**
 * A WHERE condition: one column compared with a value, or conditions joined by AND / OR.
 * Values always go to the database as JDBC parameters.
 */
public class WhereCondition {
    public static final int EQ = 0;
    public static final int NEQ = 1;
    public static final int GT = 2;
    public static final int LT = 4;
    /**
     * The column's text contains the value.
     */
    public static final int LIKE = 10;

    private int operator;
    private String column;
    private Object value;
    private String join;
    private WhereCondition[] conditions;

    public WhereCondition(int operator, String column, Object value) {
        this.operator = operator;
        this.column = column;
        this.value = value;
    }

    private WhereCondition(String join, WhereCondition[] conditions) {
        this.join = join;
        this.conditions = conditions;
    }

    /**
     * The value is text; the database converts it to the column's type (sqlType, a java.sql.Types code).
     */
    public static WhereCondition create(int operator, String column, int sqlType, String value) {
        return new WhereCondition(operator, column, value);
    }

    public static WhereCondition joinAnd(WhereCondition[] conditions) {
        return new WhereCondition(" AND ", conditions);
    }

    public static WhereCondition joinOr(WhereCondition[] conditions) {
        return new WhereCondition(" OR ", conditions);
    }

    /**
     * This condition as SQL; its values are appended to params in the order of their '?'.
     */
    public String toSQL(List<Object> params) {
        // A join of n conditions becomes one bracketed group with the joiner between neighbours;
        // for example, AND over a = 1 and b = 2 gives ("A" = ? AND "B" = ?) with params [1, 2].
        if (conditions != null) {
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < conditions.length; i++) {
                sb.append(i > 0 ? join : "").append(conditions[i].toSQL(params));
            }
            return sb.append(")").toString();
        }
        String col = "\"" + column.toUpperCase(Locale.ENGLISH) + "\"";
        // A null value with EQ or NEQ becomes IS NULL or IS NOT NULL, because '= NULL' never
        // matches; with other operators a null is still bound as a parameter.
        if (value == null && (operator == EQ || operator == NEQ)) {
            return col + (operator == EQ ? " IS NULL" : " IS NOT NULL");
        }
        switch (operator) {
            case EQ:
                params.add(value);
                return col + " = ?";
            case NEQ:
                params.add(value);
                return col + " <> ?";
            case GT:
                params.add(value);
                return col + " > ?";
            case LT:
                params.add(value);
                return col + " < ?";
            case LIKE:
                // Backslash, % and _ are escaped so they match literally, and the result is
                // wrapped in %; the value 5%_x is bound as %5\%\_x% and finds any text containing
                // 5%_x.
                params.add("%" + String.valueOf(value).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
                return col + " LIKE ? ESCAPE '\\'";
            default:
                throw new IllegalArgumentException("unknown operator " + operator);
        }
    }
}
