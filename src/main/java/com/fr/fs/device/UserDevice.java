/*
 * Holds one user's device list and converts it between fsconfig.xml elements and a JSON array.
 * readXML takes the name from the current element, clears the list, then adds one DeviceInfo per
 * Device child. writeXML emits the same shape, so a write followed by a read restores the name and
 * devices.
 */
package com.fr.fs.device;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices bound to one user, kept in fsconfig.xml as
 * UserDevice username=.. with Device macAddress=.. deviceName=.. passed=.. children.
 */
public class UserDevice {

    private String username;
    private List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();

    /**
     * This form is used for reading from XML; username stays null until readXML.
     */
    public UserDevice() {
    }

    public UserDevice(String username, DeviceInfo first) {
        this.username = username;
        deviceInfoList.add(first);
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up in toJSONArray and
     * writeXML.
     */
    public List<DeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void addDeviceInfo(DeviceInfo info) {
        deviceInfoList.add(info);
    }

    public JSONArray toJSONArray() throws JSONException {
        JSONArray ja = new JSONArray();
        for (DeviceInfo info : deviceInfoList) {
            JSONObject jo = new JSONObject();
            jo.put("macAddress", info.getMacAddress());
            jo.put("deviceName", info.getDeviceName());
            // Each device becomes one object with the same three keys as its XML attributes, in
            // list order.
            jo.put("passed", info.isPassed());
            ja.put(jo);
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        username = reader.getAttrAsString("username", null);
        // Clearing before the children are read makes a repeated read replace the devices rather
        // than add to them.
        deviceInfoList.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Device".equals(reader.getTagName())) {
                    // A missing macAddress or deviceName becomes null, and a missing passed
                    // becomes false.
                    deviceInfoList.add(new DeviceInfo(reader.getAttrAsString("macAddress", null),
                            reader.getAttrAsString("deviceName", null), reader.getAttrAsBoolean("passed", false)));
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("UserDevice").attr("username", username);
        for (DeviceInfo info : deviceInfoList) {
            writer.startTAG("Device").attr("macAddress", info.getMacAddress()).attr("deviceName", info.getDeviceName())
                    .attr("passed", info.isPassed()).end();
        }
        // Closes the UserDevice element opened above, after all its Device children.
        writer.end();
    }
}
