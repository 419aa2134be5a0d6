// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.worksheet;

import com.fr.main.TemplateWorkBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the report engine's template sheet: a grid of cell texts. A cell "=$name" (or
 * "$name") shows the parameter's value and "${name}" inside a text is replaced by it.
 */
public class WorkSheet {
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]*)\\}");
    private String name;
    private List<String[]> rows;
    private Map<String, Object> attributes = new HashMap<String, Object>();
    private TemplateWorkBook templateWorkBook;

    public WorkSheet(String name, List<String[]> rows) {
        this.name = name;
        this.rows = rows;
    }

    public String getName() {
        return name;
    }

    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttributeTarget(String key) {
        return attributes.get(key);
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return templateWorkBook;
    }

    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        this.templateWorkBook = templateWorkBook;
    }

    public List<String[]> fill(Map parameters) {
        List<String[]> result = new ArrayList<String[]>();
        for (String[] row : rows) {
            String[] filled = new String[row.length];
            for (int i = 0; i < row.length; i++) {
                filled[i] = fillCell(row[i], parameters);
            }
            result.add(filled);
        }
        return result;
    }

    private static String fillCell(String text, Map parameters) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.startsWith("=$") || trimmed.matches("\\$[\\w\\u4e00-\\u9fa5]+")) {
            return valueOf(parameters, trimmed.substring(trimmed.indexOf('$') + 1));
        }
        Matcher m = PARAMETER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(valueOf(parameters, m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String valueOf(Map parameters, String key) {
        Object value = parameters == null ? null : parameters.get(key);
        return value == null ? "" : value.toString();
    }
}
