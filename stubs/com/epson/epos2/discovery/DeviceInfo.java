// Stand-in for Epson ePOS2's DeviceInfo: a device found by Discovery (type, name and target).
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final int deviceType;
    private final String deviceName;
    private final String target;

    public DeviceInfo(int deviceType, String deviceName, String target) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.target = target;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }
}
