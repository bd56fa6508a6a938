/*
 * Declares six private strings for a device's model, serial number, revisions and manufacturer.
 */
package com.tellelia.apps.activio.model;

public class DeviceInfo {

    private String ModelNumber;

    private String SerialNumber;

    private String FirmwareRevision;

    private String HardwareRevision;

    private String SoftwareRevision;

    private String ManufactureName;
}
