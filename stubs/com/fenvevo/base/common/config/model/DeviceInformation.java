// Stand-in for the vendor's DeviceInformation: the app version and bundle id, and the device's id,
// model, manufacturer, preferred ABI (may be null), system name and version.
package com.fenvevo.base.common.config.model;

public class DeviceInformation {

    private final String appVersionName;
    private final int appVersionCode;
    private final String bundleIdentifier;
    private final String deviceId;
    private final String deviceModel;
    private final String deviceManufacturer;
    private final String preferredAbi;
    private final String systemName;
    private final String systemVersion;

    public DeviceInformation(String appVersionName, int appVersionCode, String bundleIdentifier, String deviceId,
            String deviceModel, String deviceManufacturer, String preferredAbi, String systemName, String systemVersion) {
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.bundleIdentifier = bundleIdentifier;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.deviceManufacturer = deviceManufacturer;
        this.preferredAbi = preferredAbi;
        this.systemName = systemName;
        this.systemVersion = systemVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getPreferredAbi() {
        return preferredAbi;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }
}
