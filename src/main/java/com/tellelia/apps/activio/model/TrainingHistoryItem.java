/*
 * Holds one training session record parsed from a JSON object. The constructor copies the
 * session's scalar fields and builds a nested HeartRateDataItem from the "HeartRateDataItem"
 * sub-object. Building that item draws its graph bitmap, which is why a Context is needed. The
 * full JSON text is also kept so the record can be read back as it arrived. A second
 * HeartRateDataItem, databaseData, is never filled from JSON and is set only through its setter.
 */
package com.tellelia.apps.activio.model;

import android.content.Context;

import org.json.JSONObject;

public class TrainingHistoryItem {


    private int Points;
    private int SessionID;
    private String Self;
    private String Comment;
    private String GymID;
    private String ExerciseType;
    private int ExerciseID;
    private String DeviceID;
    private String DeviceType;
    private int DnnUserID;
    private String Start;
    private int Weight;
    private int Calories;
    private String ChestBeltID;
    /**
     * Built from the JSON sub-object. If that key is missing, optJSONObject gives null and this
     * becomes an empty item with null PulseData and no bitmap.
     */
    private HeartRateDataItem hrDataItem;
    /**
     * Set only by the JSON constructor, and there is no setter, so an item built with the no-arg
     * constructor returns null here.
     */
    private String rawData;

    public HeartRateDataItem getDatabaseData() {
        return databaseData;
    }

    public void setDatabaseData(HeartRateDataItem databaseData) {
        this.databaseData = databaseData;
    }

    /**
     * Separate from hrDataItem, and only the setter ever assigns it.
     */
    HeartRateDataItem databaseData;

    public TrainingHistoryItem(){}

    /**
     * Missing keys do not throw: optInt gives 0 and optString gives an empty string. A null jObj
     * leaves every field at its default.
     */
    public TrainingHistoryItem (Context context, JSONObject jObj) {

        if (jObj != null) {
            this.Calories = jObj.optInt("Calories");
            this.ChestBeltID = jObj.optString("ChestBeltID");
            this.Comment = jObj.optString("Comment");
            this.DeviceID = jObj.optString("DeviceID");
            this.DeviceType = jObj.optString("DeviceType");
            this.DnnUserID = jObj.optInt("DnnUserID");
            this.ExerciseID = jObj.optInt("ExerciseID");
            this.ExerciseType = jObj.optString("ExerciseType");
            this.GymID = jObj.optString("GymID");
            // Graph rendering happens here, while the object is being built, so this constructor
            // must run where view code can run.
            this.hrDataItem = new HeartRateDataItem(context, jObj.optJSONObject("HeartRateDataItem"));
            this.Points = jObj.optInt("Points");
            this.Self = jObj.optString("Self");
            this.SessionID = jObj.optInt("SessionID");
            this.Start = jObj.optString("Start");
            this.Weight = jObj.optInt("Weight");

            // Stored as compact JSON text of the whole object, including the nested sub-object.
            rawData = jObj.toString();
        }
    }

    public int getCalories() {
        return Calories;
    }

    public void setCalories(int calories) {
        Calories = calories;
    }

    public String getChestBeltID() {
        return ChestBeltID;
    }

    public void setChestBeltID(String chestBeltID) {
        ChestBeltID = chestBeltID;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public int getDnnUserID() {
        return DnnUserID;
    }

    public void setDnnUserID(int dnnUserID) {
        DnnUserID = dnnUserID;
    }

    public int getExerciseID() {
        return ExerciseID;
    }

    public void setExerciseID(int exerciseID) {
        ExerciseID = exerciseID;
    }

    public String getExerciseType() {
        return ExerciseType;
    }

    public void setExerciseType(String exerciseType) {
        ExerciseType = exerciseType;
    }

    public String getGymID() {
        return GymID;
    }

    public void setGymID(String gymID) {
        GymID = gymID;
    }

    public HeartRateDataItem getHrDataItem() {
        return hrDataItem;
    }

    public void setHrDataItem(HeartRateDataItem hrDataItem) {
        this.hrDataItem = hrDataItem;
    }

    public int getPoints() {
        return Points;
    }

    public void setPoints(int points) {
        Points = points;
    }

    public String getSelf() {
        return Self;
    }

    public void setSelf(String self) {
        Self = self;
    }

    public int getSessionID() {
        return SessionID;
    }

    public void setSessionID(int sessionID) {
        SessionID = sessionID;
    }

    public String getStart() {
        return Start;
    }

    public void setStart(String start) {
        Start = start;
    }

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

    public String getRawData() {
        return rawData;
    }
}
