// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.web.request;

/**
 * Stand-in for the report engine's reportlet request: the parameters a template is created with.
 */
public interface ReportletRequest {
    Object getParameter(String name);
}
