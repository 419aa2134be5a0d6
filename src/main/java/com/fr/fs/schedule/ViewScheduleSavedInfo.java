/*
 * Records, for each exported file, the parameter map it was made with. writeXML writes one File
 * child per file, each holding its Parameter children, all under a single ViewScheduleSavedInfo
 * tag.
 */
package com.fr.fs.schedule;

import com.fr.fs.web.ShowType;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The content of a result folder's info.xml: the show type and each exported file with the
 * parameters it was made with.
 */
public class ViewScheduleSavedInfo implements XMLWriter {
    private ShowType showType;
    /**
     * Parallel lists: entry i of parameterMaps belongs to entry i of fileNames. Only
     * addMapTemplateFileName keeps them in step, so never add to one list alone.
     */
    private List<Map> parameterMaps = new ArrayList<Map>();
    private List<String> fileNames = new ArrayList<String>();

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void addMapTemplateFileName(Map params, String fileName) {
        parameterMaps.add(params);
        fileNames.add(fileName);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ViewScheduleSavedInfo");
        // showType is optional. Without it, no showType attribute is written.
        if (showType != null) {
            writer.attr("showType", showType.toInt());
        }
        for (int i = 0; i < fileNames.size(); i++) {
            writer.startTAG("File").attr("name", fileNames.get(i));
            // Keys and values are written through objectToString. A null map for a file throws
            // here.
            for (Iterator it = parameterMaps.get(i).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                writer.startTAG("Parameter").attr("name", GeneralUtils.objectToString(entry.getKey()))
                        .attr("value", GeneralUtils.objectToString(entry.getValue())).end();
            }
            writer.end();
        }
        writer.end();
    }
}
