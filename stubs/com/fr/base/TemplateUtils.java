// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

import com.fr.script.Calculator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the formula engine's text templates: each ${formula} part of the text is replaced
 * by its value from the calculator; the rest stays as written.
 */
public class TemplateUtils {
    private static final Pattern FORMULA = Pattern.compile("\\$\\{([^}]*)\\}");

    public static String renderExtendTpl(Calculator c, String tpl) {
        if (tpl == null) {
            return "";
        }
        Matcher m = FORMULA.matcher(tpl);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = c.eval(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
