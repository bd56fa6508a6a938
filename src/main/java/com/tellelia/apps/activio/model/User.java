/*
 * Mutable holder for a user's profile: id, max heart rate, weight, the WattFTP value, names, chest
 * belt id, birth date, gender, gauge alias and token. Dates and gender are kept as plain strings
 * with no parsing or checks. Every value passes through the constructor or the setters unchanged.
 */
package com.tellelia.apps.activio.model;

public class User {

    /**
     * The fields are package-private, so code in the same package can change them without the
     * setters.
     */
    int dnnUserId;
    int MaxHR;
    int Weight;
    int WattFTP;
    String FirstName;
    String LastName;
    String ChestBeltID;
    String BirthDate;
    String Gender;
    String GaugeAlias;
    String token;

    /**
     * Leaves every int at 0 and every String at null.
     */
    public User(){
    }

    /**
     * The first four parameters are ints and the remaining seven are Strings, so swapping two
     * neighbours of the same type still compiles and silently stores values in the wrong fields.
     */
    public User(int dnnUserId, int maxHR, int weight, int wattFTP, String firstName, String lastName, String chestBeltID, String birthDate, String gender, String gaugeAlias, String token)
    {
        this.dnnUserId = dnnUserId;
        this.MaxHR = maxHR;
        this.Weight = weight;
        this.WattFTP = wattFTP;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.ChestBeltID = chestBeltID;
        this.BirthDate = birthDate;
        this.Gender = gender;
        this.GaugeAlias = gaugeAlias;
        this.token = token;
    }

    public int getDnnUserId() {
        return dnnUserId;
    }

    public void setDnnUserId(int dnnUserId) {
        this.dnnUserId = dnnUserId;
    }

    public int getMaxHR() {
        return MaxHR;
    }

    public void setMaxHR(int maxHR) {
        MaxHR = maxHR;
    }

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

    public int getWattFTP() {
        return WattFTP;
    }

    public void setWattFTP(int wattFTP) {
        WattFTP = wattFTP;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getChestBeltID() {
        return ChestBeltID;
    }

    public void setChestBeltID(String chestBeltID) {
        ChestBeltID = chestBeltID;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getGaugeAlias() {
        return GaugeAlias;
    }

    public void setGaugeAlias(String gaugeAlias) {
        GaugeAlias = gaugeAlias;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
