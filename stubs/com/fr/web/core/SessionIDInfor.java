// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.script.NameSpace;

import java.util.Map;

/**
 * Stand-in for the report engine's session: the parameters a template is run with.
 */
public abstract class SessionIDInfor {
    private final Map<String, Object> parameterMap;

    protected SessionIDInfor(Map<String, Object> parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * The session's parameters as formula names.
     */
    public static NameSpace asNameSpace(SessionIDInfor infor) {
        return ParameterMapNameSpace.create(infor.parameterMap);
    }
}
