/*
 * Holds one saved TV's fields as a plain mutable bean: every field starts at the Java default (0
 * or null) until its setter runs, and toString prints all six for logs.
 */
package model;

/**
 * A saved TV: one row of the DeviceDetailModel table.
 */
public class DeviceModel {
    /**
     * Stays 0 unless setUid is called; the tv() helper in DeviceAdapterTest never sets it.
     */
    private long uid;
    private String name;
    private String friendlyName;
    private String ip;
    private String modelName;
    private String modelNumber;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    @Override
    public String toString() {
        // Wraps each string field in single quotes, and a null field prints as the text null, e.g.
        // name='null'.
        return "DeviceModel{uid=" + uid + ", name='" + name + "', friendlyName='" + friendlyName
                + "', ip='" + ip + "', modelName='" + modelName + "', modelNumber='" + modelNumber + "'}";
    }
}
