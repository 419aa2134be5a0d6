/*
 * Streams UTF-8 XML through a PrintWriter without building a tree. A stack of open tag names gives
 * the indent depth and the name that end must close. tagOpen records whether the newest start tag
 * still lacks its '>', which lets end choose between '/>' and a full closing tag. Calls must nest:
 * every startTAG needs one end, attributes go only right after startTAG, and close comes last.
 */
package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an XML document tag by tag: {@link #startTAG} opens an element, {@link #attr} adds
 * attributes to the element just opened, {@link #end} closes the innermost open element.
 */
public class XMLPrintWriter {

    private final PrintWriter out;

    private final Deque<String> tags = new ArrayDeque<String>();

    /**
     * The last opened element still takes attributes (its start tag is not closed yet).
     */
    private boolean tagOpen;

    private XMLPrintWriter(OutputStream out) {
        // Output can wait in the encoder's buffer until flush or close.
        this.out = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        this.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public static XMLPrintWriter create(OutputStream out) {
        return new XMLPrintWriter(out);
    }

    public XMLPrintWriter startTAG(String tag) {
        // The parent's start tag is finished with '>' first because it now has content.
        // startTAG("a") then startTAG("b") writes <a>, a newline and a tab, then <b.
        closeStartTag();
        out.print('\n');
        indent(tags.size());
        out.print('<');
        out.print(tag);
        tags.push(tag);
        tagOpen = true;
        return this;
    }

    /**
     * Adds an attribute; a null value writes nothing.
     */
    public XMLPrintWriter attr(String name, String value) {
        // Once a child tag or end has written the '>', nothing more can go into that start tag, so
        // the call throws.
        if (!tagOpen) {
            throw new IllegalStateException("attribute " + name + " outside a start tag");
        }
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter end() {
        // Calling end more times than startTAG throws NoSuchElementException.
        String tag = tags.pop();
        // An element with no children ends as <b/> on its own line. Otherwise the closing tag goes
        // on a new line at the depth left after the pop, so ending a after b gives <a>, tab <b/>,
        // then </a> unindented.
        if (tagOpen) {
            out.print("/>");
            tagOpen = false;
        } else {
            out.print('\n');
            indent(tags.size());
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        return this;
    }

    public void flush() {
        out.flush();
    }

    /**
     * Flushes and closes the underlying stream.
     */
    public void close() {
        // Elements still open are not ended here; callers end them before close.
        out.print('\n');
        out.close();
    }

    private void closeStartTag() {
        if (tagOpen) {
            out.print('>');
            tagOpen = false;
        }
    }

    private void indent(int depth) {
        for (int i = 0; i < depth; i++) {
            out.print('\t');
        }
    }

    /**
     * Escapes the double quote that wraps values, along with tab, CR and LF, which XML parsers
     * would otherwise turn into spaces inside attribute values. The apostrophe is left alone
     * because values are always double-quoted.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\n':
                    sb.append("&#10;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append("&#9;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
