// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable.fun.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Stand-in for the form engine's fit-to-browser setting; the PC fit state is 3 unless set.
 */
public abstract class AbstractReportFitAttr {
    private int fitStateInPC = 3;

    public void setFitStateInPC(int fitStateInPC) {
        this.fitStateInPC = fitStateInPC;
    }

    public abstract void writeXML(XMLPrintWriter writer);

    public abstract void readXML(XMLableReader reader);

    public abstract boolean fitInBrowser();
}
