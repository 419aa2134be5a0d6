// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * Stand-in for the report engine's request context: browser, device, resolution, request and
 * session of the client a result is made for.
 */
public interface Repository {
    BrowserProvider getBrowser();

    String checkoutObject(Object source, String applicationId);

    CalculatorProvider getCalculator();

    HttpServletRequest getHttpServletRequest();

    String getHTTPRequestParameter(String name);

    Map getReportParameterMap();

    Device getDevice();

    int getResolution();

    String getServletURL();

    String getSessionID();

    String i18n(String src);

    void setFontScale(double fontScale);

    double getFontScale();
}
