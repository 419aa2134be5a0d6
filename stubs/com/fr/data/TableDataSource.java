// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.data;

/**
 * Stand-in for the report engine's data set holder; KEY is the calculator attribute it is kept
 * under during a run.
 */
public interface TableDataSource {
    String KEY = "TableDataSource";
}
