// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.log;

import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * Stand-in for the report engine's execution log: runs the book with the actor and logs the run.
 */
public class LogUtils {
    public static ResultWorkBook executeAndLogRecord(TemplateWorkBook book, String path, Map parameters, Actor actor) {
        long start = System.currentTimeMillis();
        ResultWorkBook result = book.execute(parameters, actor);
        FRContext.getLogger().info("[" + actor.getType() + "] " + path + " " + parameters + " " + (System.currentTimeMillis() - start) + "ms");
        return result;
    }
}
