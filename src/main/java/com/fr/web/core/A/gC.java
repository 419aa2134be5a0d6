/*
 * Two public static fields hold one servlet request and one response for the whole JVM.
 */
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class gC {
    public static HttpServletRequest A;
    public static HttpServletResponse B;
}
