/*
 * Holds one training class profile: id, name, data as a list of integer pairs, date strings, a
 * comment, a parent id, points and calories. The constructor stores each argument as given, with
 * one exception: a comment equal to "null" in any case is stored as an empty string. Setters
 * assign directly with no such check, and the pair list is kept as the same reference, so the
 * caller's later changes to it show through getVtpData.
 */
package com.tellelia.apps.activio.model;

import android.util.Pair;

import java.util.List;

/**
 * Reperesent context of the Training Class Profile, with its data stored
 * as a list of integer pairs.
 */
public class ClassProfile {

    private int vtpId;
    private String vtpName;
    private List<Pair<Integer, Integer>> vtpData;
    private String vtpDate;
    private String vtpChangedDate;
    private String vtpComment;
    private int parentId;
    private int VTPPoints;
    private int VTPCalories;

    public ClassProfile(int vtpId, String vtpName, List<Pair<Integer, Integer>> vtpData, String vtpDate, String vtpChangedDate, String vtpComment, int parentId, int VTPPoints, int VTPCalories) {
        this.vtpId = vtpId;
        this.vtpName = vtpName;
        this.vtpData = vtpData;
        this.vtpDate = vtpDate;
        this.vtpChangedDate = vtpChangedDate;
        // "NULL" and "Null" also become "", while other text is kept. A null comment makes
        // compareToIgnoreCase throw NullPointerException, so the argument must not be null.
        if("null".compareToIgnoreCase(vtpComment)!=0) {
            this.vtpComment = vtpComment;
        } else {
            this.vtpComment = "";
        }
        this.parentId = parentId;
        this.VTPPoints = VTPPoints;
        this.VTPCalories = VTPCalories;
    }

    public int getVtpId() {
        return vtpId;
    }

    public void setVtpId(int vtpId) {
        this.vtpId = vtpId;
    }

    public String getVtpName() {
        return vtpName;
    }

    public void setVtpName(String vtpName) {
        this.vtpName = vtpName;
    }

    public List<Pair<Integer, Integer>> getVtpData() {
        return vtpData;
    }

    public void setVtpData(List<Pair<Integer, Integer>> vtpData) {
        this.vtpData = vtpData;
    }

    public String getVtpDate() {
        return vtpDate;
    }

    public void setVtpDate(String vtpDate) {
        this.vtpDate = vtpDate;
    }

    public String getVtpChangedDate() {
        return vtpChangedDate;
    }

    public void setVtpChangedDate(String vtpChangedDate) {
        this.vtpChangedDate = vtpChangedDate;
    }

    public String getVtpComment() {
        return vtpComment;
    }

    /**
     * Unlike the constructor, this stores "null" unchanged.
     */
    public void setVtpComment(String vtpComment) {
        this.vtpComment = vtpComment;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getVTPPoints() {
        return VTPPoints;
    }

    public void setVTPPoints(int VTPPoints) {
        this.VTPPoints = VTPPoints;
    }

    public int getVTPCalories() {
        return VTPCalories;
    }

    public void setVTPCalories(int VTPCalories) {
        this.VTPCalories = VTPCalories;
    }
}
