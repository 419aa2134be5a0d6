/*
 * Value holding one device's MAC address, name and pass flag, set only in the constructor.
 * UserDevice builds it from XML attributes and writes it back as XML and JSON.
 */
package com.fr.fs.device;

/**
 * A mobile device: its MAC address, name, and whether an administrator let it in.
 */
public class DeviceInfo {

    private String macAddress;
    private String deviceName;
    private boolean passed;

    public DeviceInfo(String macAddress, String deviceName, boolean passed) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.passed = passed;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isPassed() {
        return passed;
    }
}
