/*
 * Plain mutable holder for one heart rate reading, with its data string, id, class profile id, and
 * stride, posture and step values.
 */
package com.tellelia.apps.activio.model;

public class HeartRateItem {

	/**
	 * The fields are package-private, so other classes in the model package can read them without
	 * the getters.
	 */
	String data;
    int heartRate;
    int id;
    int stride;
    int posture;
    int steps;
    int classProfileId;

    public int getClassProfileId() {
        return classProfileId;
    }

    public void setClassProfileId(int classProfileId) {
        this.classProfileId = classProfileId;
    }

    public HeartRateItem(){}

	/**
	 * Stride, posture and steps are not parameters here, so they stay 0 until their setters run.
	 */
	public HeartRateItem(String data, int heartRate, int id, int classProfileId){
		this.data = data;
		this.heartRate = heartRate;
		this.id = id;
        this.classProfileId = classProfileId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
