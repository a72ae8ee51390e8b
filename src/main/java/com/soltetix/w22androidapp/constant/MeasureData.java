package com.soltetix.w22androidapp.constant;

/**
 * A measurement received from the wristband, kept in memory for the guardian check
 * (time as "yyyy-MM-dd HH:mm:ss").
 */
public class MeasureData {

	private String measureType;
	private String measureData;
	private String measureTime;

	public MeasureData() {
	}

	public String getMeasureType() {
		return measureType;
	}

	public void setMeasureType(String measureType) {
		this.measureType = measureType;
	}

	public String getMeasureData() {
		return measureData;
	}

	public void setMeasureData(String measureData) {
		this.measureData = measureData;
	}

	public String getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

}
