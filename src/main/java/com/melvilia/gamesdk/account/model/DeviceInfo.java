/*
 * Plain holder of eight device identifiers and network values, each a String with a matching
 * getter and setter and no validation or other logic.
 */
package com.melvilia.gamesdk.account.model;

public class DeviceInfo {
    /**
     * No field has an initial value, so every getter returns null until its setter is called.
     * Setters store null and empty strings unchanged.
     */
    private String deviceId;
    private String androidId;
    private String macAddress;
    private String ipAddress;
    private String serialNumber;
    private String buildModel;
    private String imei;
    private String oaid;

    /**
     * imei and oaid are set and read like the rest; nothing here derives one field from another.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBuildModel() {
        return buildModel;
    }

    public void setBuildModel(String buildModel) {
        this.buildModel = buildModel;
    }
}
