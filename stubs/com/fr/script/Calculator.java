// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.script;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the formula engine. It looks names up in the pushed parameter name spaces (and
 * the thread's saved one) and evaluates the plainest formulas: a literal, a $name, or two of them compared with
 * =, ==, &lt;&gt;, !=, &gt;, &lt;, &gt;=, &lt;=.
 */
public class Calculator implements CalculatorProvider {
    private static final ThreadLocal<NameSpace> THREAD_NAME_SPACE = new ThreadLocal<NameSpace>();
    private static final Pattern COMPARISON = Pattern.compile("^(.*?)\\s*(==|<>|!=|>=|<=|=|>|<)\\s*(.*)$");
    private List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    private Map<Object, Object> attributes = new HashMap<Object, Object>();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        THREAD_NAME_SPACE.set(nameSpace);
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaces.add(0, nameSpace);
    }

    public void removeNameSpace(NameSpace nameSpace) {
        nameSpaces.remove(nameSpace);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    public Object resolve(String name) {
        List<NameSpace> all = new ArrayList<NameSpace>(nameSpaces);
        all.add(THREAD_NAME_SPACE.get());
        for (NameSpace ns : all) {
            Object value = ns instanceof ParameterMapNameSpace ? ((ParameterMapNameSpace) ns).getVariable(name) : null;
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public Object eval(String formula) {
        String text = formula.trim();
        if (text.startsWith("=")) {
            text = text.substring(1).trim();
        }
        Matcher m = COMPARISON.matcher(text);
        if (!m.matches()) {
            return operand(text);
        }
        Object left = operand(m.group(1));
        Object right = operand(m.group(3));
        String op = m.group(2);
        int cmp = compare(left, right);
        if (op.startsWith("=")) {
            return Boolean.valueOf(cmp == 0);
        }
        if (op.equals("<>") || op.equals("!=")) {
            return Boolean.valueOf(cmp != 0);
        }
        return Boolean.valueOf(op.equals(">") ? cmp > 0 : op.equals("<") ? cmp < 0 : op.equals(">=") ? cmp >= 0 : cmp <= 0);
    }

    private Object operand(String text) {
        String t = text.trim();
        if (t.startsWith("$")) {
            return resolve(t.substring(1));
        }
        if (t.length() > 1 && (t.startsWith("\"") && t.endsWith("\"") || t.startsWith("'") && t.endsWith("'"))) {
            return t.substring(1, t.length() - 1);
        }
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            return Boolean.valueOf(t);
        }
        return t;
    }

    private static int compare(Object left, Object right) {
        String l = left == null ? "" : left.toString();
        String r = right == null ? "" : right.toString();
        try {
            return Double.compare(Double.parseDouble(l), Double.parseDouble(r));
        } catch (NumberFormatException e) {
            return l.compareTo(r);
        }
    }

    /**
     * This stub never throws UtilEvalError, although the method declares it: a formula it cannot
     * evaluate comes back as plain text or a name that resolves to null. A real formula engine
     * reports such a formula as an error.
     */
    public Object evalValue(com.fr.stable.FormulaProvider formula) throws com.fr.stable.UtilEvalError {
        return eval(formula.getContent());
    }
}
