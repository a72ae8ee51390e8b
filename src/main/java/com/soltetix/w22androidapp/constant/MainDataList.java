package com.soltetix.w22androidapp.constant;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One measurement of the main timeline (find3DayData.do reply, local records). Keys match the
 * server JSON: measureData, measuredate ("yyyy-MM-dd HH:mm:ss"), measuretype. Serializable because
 * it is stored through PrefUtils2SaveObj.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MainDataList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String measureData;
	public String measuredate;
	public String measuretype;

	public MainDataList() {
	}

	public String getMeasureData() {
		return measureData;
	}

	public void setMeasureData(String measureData) {
		this.measureData = measureData;
	}

	public String getMeasuredate() {
		return measuredate;
	}

	public void setMeasuredate(String measuredate) {
		this.measuredate = measuredate;
	}

	public String getMeasuretype() {
		return measuretype;
	}

	public void setMeasuretype(String measuretype) {
		this.measuretype = measuretype;
	}

}
