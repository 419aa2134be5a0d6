// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.web.core;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;

/**
 * Stand-in for the report engine's session of one opened template: it holds the template path
 * and the filled-in result book as JSON, and registers itself with SessionDealWith.
 */
public class ReportSessionIDInfor {
    private final String bookPath;
    private final String resultBook;
    private final String sessionID;

    public ReportSessionIDInfor(String bookPath, JSONArray resultBook) {
        this.bookPath = bookPath;
        this.resultBook = resultBook.toString();
        this.sessionID = SessionDealWith.register(this);
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getBookPath() {
        return bookPath;
    }

    public JSONArray parseResultBookToJsonArray() throws JSONException {
        return new JSONArray(resultBook);
    }
}
