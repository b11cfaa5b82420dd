// Stand-in for Epson ePOS2's FilterOption: the device type, model and name filter of a discovery.
package com.epson.epos2.discovery;

public class FilterOption {

    int deviceType;
    int deviceModel;
    int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
