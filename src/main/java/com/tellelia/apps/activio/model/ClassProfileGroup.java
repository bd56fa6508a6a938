/*
 * Holds a named group of ClassProfile objects with an id, a description and start and end date
 * strings. It is a plain holder: the constructor and setters assign fields directly with no
 * checks, so null values and empty lists are accepted as they are. The profiles keep whatever
 * order the caller's list has.
 */
package com.tellelia.apps.activio.model;

import java.util.List;

/**
 * A named group of class profiles
 */
public class ClassProfileGroup {
    private int vtpgId;
    private String vtpgName;
    private String vtpgDescription;
    private String vtpgStartDate;
    private String vtpgEndDate;
    private List<ClassProfile> profiles;

    /**
     * The profile list is stored as given, so
     * later changes by the caller show through getProfiles. Dates stay plain strings.
     */
    public ClassProfileGroup(int vtpgId, String vtpgName, String vtpgDescription, String vtpgStartDate,
                             String vtpgEndDate, List<ClassProfile> profiles) {
        this.vtpgId = vtpgId;
        this.vtpgName = vtpgName;
        this.vtpgDescription = vtpgDescription;
        this.vtpgStartDate = vtpgStartDate;
        this.vtpgEndDate = vtpgEndDate;
        this.profiles = profiles;
    }

    public int getVtpgId() {
        return vtpgId;
    }

    public void setVtpgId(int vtpgId) {
        this.vtpgId = vtpgId;
    }

    public String getVtpgName() {
        return vtpgName;
    }

    public void setVtpgName(String vtpgName) {
        this.vtpgName = vtpgName;
    }

    public String getVtpgDescription() {
        return vtpgDescription;
    }

    public void setVtpgDescription(String vtpgDescription) {
        this.vtpgDescription = vtpgDescription;
    }

    public String getVtpgStartDate() {
        return vtpgStartDate;
    }

    public void setVtpgStartDate(String vtpgStartDate) {
        this.vtpgStartDate = vtpgStartDate;
    }

    public String getVtpgEndDate() {
        return vtpgEndDate;
    }

    public void setVtpgEndDate(String vtpgEndDate) {
        this.vtpgEndDate = vtpgEndDate;
    }

    public List<ClassProfile> getProfiles() {
        return profiles;
    }

    /**
     * Replaces the stored list reference and does not copy it.
     */
    public void setProfiles(List<ClassProfile> profiles) {
        this.profiles = profiles;
    }
}
