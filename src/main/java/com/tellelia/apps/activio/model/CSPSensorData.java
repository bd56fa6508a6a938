/*
 * Holds the latest decoded sensor sample and running totals. decodeDataPackage reads stride rate,
 * steps and posture from the first four bytes of a packet, either one passed in or the stored
 * rawData. everySecTask is meant to run once a second: it advances duration and folds nonzero
 * stride rates into a running average. clearData resets the sample and duration but keeps
 * sensorStarted, avgStrideRate and the stride history, so the average carries on across resets.
 */
package com.tellelia.apps.activio.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Class, handling incoming sensor data
 */
public class CSPSensorData {
    private byte[] rawData;
    private int strideRate;
    private int steps;
    private int posture;
    private int duration;
    private boolean sensorStarted; // true - records is started, otherwise false.
    /**
     * Integer mean of sumStrideRate. It keeps its last value during seconds when the stride rate
     * is 0.
     */
    private int avgStrideRate;
    /**
     * One entry for each second in which everySecTask saw a nonzero stride rate.
     */
    private List<Integer> sumStrideRate = new ArrayList<Integer>();



    public void clearData(){
        rawData = null;
        strideRate = 0;
        steps = 0;
        posture = 0;
        duration = 0;
    }

    /**
     * This method should be executed once in a second!
     */
    public void everySecTask(){
        duration ++;
        // A zero stride rate is not recorded, so idle seconds don't pull the average down.
        if (strideRate!=0) {
            sumStrideRate.add(strideRate);
            if (sumStrideRate.size()>0) {
                int sum = 0;
                for (Integer i : sumStrideRate) {
                    sum +=i;
                }
                // The whole list is summed again each second and divided with truncation: rates
                // 100 and 101 give 201 / 2 = 100.
                avgStrideRate = sum / sumStrideRate.size();
            }
        }
    }

    /**
     * Decodes the bytes stored by setRawData, and does nothing when none are stored.
     */
    public void decodeDataPackage(){
        if (rawData!=null){
            decodeDataPackage(rawData);
        }
    }

    public void decodeDataPackage(byte[] data) {
        if (data != null) {
            // Null or short packets leave the previous values in place, and bytes after the fourth
            // are ignored.
            if (data.length < 4) {
                return;
            } else {
                // Masking makes the byte unsigned, 0..255.
                strideRate = data[0] & 0xFF;
                // Steps are a little-endian 16-bit value: 0x34 then 0x12 gives 0x1234 = 4660.
                // Because & binds tighter than |, data[1] is masked before the OR. The sign
                // extension of the unmasked high byte is dropped by the final mask: (byte) 0x80
                // gives 0xFFFF8000, which becomes 0x8000 = 32768.
                steps = (data[1] & 0xFF | data[2] << 8) & 0xFFFF;
                posture = data[3] & 0xFF;
            }
        }
    }

    public List<Integer> getSumStrideRate() {
        return sumStrideRate;
    }

    /**
     * The list is stored as given, and the next everySecTask averages over it plus the new rate.
     */
    public void setSumStrideRate(List<Integer> sumStrideRate) {
        this.sumStrideRate = sumStrideRate;
    }

    public int getStrideRate() {
        return strideRate;
    }

    public void setStrideRate(int strideRate) {
        this.strideRate = strideRate;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAvgStrideRate() {
        return avgStrideRate;
    }

    public void setAvgStrideRate(int avgStrideRate) {
        this.avgStrideRate = avgStrideRate;
    }

    public boolean isSensorStarted() {
        return sensorStarted;
    }

    public void setSensorStarted(boolean sensorStarted) {
        this.sensorStarted = sensorStarted;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CSPSensorData that = (CSPSensorData) o;

        if (strideRate != that.strideRate) return false;
        if (steps != that.steps) return false;
        if (posture != that.posture) return false;
        if (duration != that.duration) return false;
        if (sensorStarted != that.sensorStarted) return false;
        if (avgStrideRate != that.avgStrideRate) return false;
        if (!Arrays.equals(rawData, that.rawData)) return false;
        // Stride histories count as equal when both are null or List.equals holds.
        return !(sumStrideRate != null ? !sumStrideRate.equals(that.sumStrideRate) : that.sumStrideRate != null);

    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal objects share a hash; the raw bytes
        // are hashed by content.
        int result = rawData != null ? Arrays.hashCode(rawData) : 0;
        result = 31 * result + strideRate;
        result = 31 * result + steps;
        result = 31 * result + posture;
        result = 31 * result + duration;
        result = 31 * result + (sensorStarted ? 1 : 0);
        result = 31 * result + avgStrideRate;
        result = 31 * result + (sumStrideRate != null ? sumStrideRate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CSPSensorData{" +
                "rawData=" + Arrays.toString(rawData) +
                ", strideRate=" + strideRate +
                ", steps=" + steps +
                ", posture=" + posture +
                ", duration=" + duration +
                ", sensorStarted=" + sensorStarted +
                ", avgStrideRate=" + avgStrideRate +
                ", sumStrideRate=" + sumStrideRate +
                '}';
    }
}
