/*
 * Round-trips the run config. writeXML emits a ResultConfig tag that carries the template path and
 * one User child per name. readXML, called once per node while reading, restores the same two
 * parts.
 */
package com.fr.fs.schedule;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * resultconfig.xml of a run's time folder: the template run and the users it ran for.
 */
public class ScheduleResultConfigInfo implements XMLReadable, XMLWriter {

    private String reportletPath;
    /**
     * The LinkedHashSet keeps names unique and in insertion order, so User tags come out in the
     * order the names were added. setUserNameSet replaces the whole set, and a null set makes
     * writeXML throw.
     */
    private Set<String> userNameSet = new LinkedHashSet<String>();

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public void setUserNameSet(Set<String> userNameSet) {
        this.userNameSet = userNameSet;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            reportletPath = reader.getAttrAsString("reportletPath", null);
        } else if (reader.isChildNode() && "User".equals(reader.getTagName())) {
            // Each User child adds its name. A missing name attribute adds null, which is then
            // written back as a User tag.
            userNameSet.add(reader.getAttrAsString("name", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ResultConfig").attr("reportletPath", reportletPath);
        for (String name : userNameSet) {
            writer.startTAG("User").attr("name", name).end();
        }
        writer.end();
    }
}
