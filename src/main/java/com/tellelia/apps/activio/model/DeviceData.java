/*
 * Holds four device strings: serial number, model number, belt version and app version. The fields
 * are package-private, so classes in this package can also set them directly; each starts as null.
 */
package com.tellelia.apps.activio.model;

public class DeviceData {
    String serial_num;
    String model_num;

    public String getModel_num() {
        return model_num;
    }

    public void setModel_num(String model_num) {
        this.model_num = model_num;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public String getBelt_version() {
        return belt_version;
    }

    public void setBelt_version(String belt_version) {
        this.belt_version = belt_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    String belt_version;
    String app_version;
}
