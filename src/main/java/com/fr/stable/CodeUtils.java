/*
 * Two encoders. encodeURIComponent reworks URLEncoder's form encoding into URI-component style.
 * cjkEncode and cjkDecode are a reversible pair: they make text pure ASCII by writing each
 * non-ASCII run as bracketed hex char codes.
 */
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text encodings for URLs.
 */
public class CodeUtils {

    /**
     * Encodes like JavaScript's encodeURIComponent: UTF-8 percent escapes, leaving letters, digits
     * and - _ . ! ~ * ' ( ) as they are.
     */
    public static String encodeURIComponent(String s) {
        if (s == null) {
            return null;
        }
        try {
            // URLEncoder writes a space as + and escapes ! ' ( ) ~, and the replaces undo that, so
            // "a b!" becomes "a%20b!". A literal + was already escaped as %2B, so it is never
            // turned into %20.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes each run of non-ASCII characters (and '[') as "[hex,hex,...]" of their char codes, so the
     * text is plain ASCII. {@link #cjkDecode} reverses it.
     */
    public static String cjkEncode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean inRun = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '[' is encoded too, so a bracket in the input is never mistaken for a run: "a["
            // becomes "a[5b]".
            if (c > 127 || c == '[') {
                // Consecutive codes share one bracket, separated by commas: "中文x" becomes
                // "[4e2d,6587]x".
                sb.append(inRun ? ',' : '[').append(Integer.toHexString(c));
                inRun = true;
            } else {
                if (inRun) {
                    sb.append(']');
                    inRun = false;
                }
                sb.append(c);
            }
        }
        if (inRun) {
            sb.append(']');
        }
        return sb.toString();
    }

    public static String cjkDecode(String s) throws Exception {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A '[' with no later ']' is copied as plain text. Otherwise each comma-separated code
            // up to the ']' becomes one char, and a code that is not hex throws
            // NumberFormatException.
            int end = c == '[' ? s.indexOf(']', i) : -1;
            if (end < 0) {
                sb.append(c);
                i++;
                continue;
            }
            for (String code : s.substring(i + 1, end).split(",")) {
                sb.append((char) Integer.parseInt(code, 16));
            }
            i = end + 1;
        }
        return sb.toString();
    }
}
