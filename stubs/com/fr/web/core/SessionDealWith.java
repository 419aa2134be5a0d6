// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.web.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the report engine's registry of live report sessions: sessions opened on this
 * machine are kept by id until the process ends.
 */
public class SessionDealWith {
    private static final Map<String, ReportSessionIDInfor> SESSIONS = new ConcurrentHashMap<String, ReportSessionIDInfor>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public static ReportSessionIDInfor getSessionIDInfor(String sessionId) {
        return sessionId == null ? null : SESSIONS.get(sessionId);
    }

    static String register(ReportSessionIDInfor session) {
        String id = String.valueOf(NEXT_ID.getAndIncrement());
        SESSIONS.put(id, session);
        return id;
    }
}
