/*
 * Holds a user id and a list of BloodInfo records. Each record keeps a measured value, a date and
 * a type, all as strings. The fields are public and are also reachable through plain getters and
 * setters.
 */
package com.soltetix.w22androidapp.constant;

import java.util.List;

public class BloodDayCount {
	
	
	public List<BloodInfo> info;
	public int userId;
	
	/**
	 * Leaves info null and userId 0 until the setters are called.
	 */
	public BloodDayCount(){}
	public BloodDayCount(List<BloodInfo> info, int userId) {
		super();
		this.info = info;
		this.userId = userId;
	}
	public List<BloodInfo> getInfo() {
		return info;
	}

	public void setInfo(List<BloodInfo> info) {
		this.info = info;
	}

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * A non-static inner class, so each BloodInfo needs an enclosing BloodDayCount instance to be
	 * created.
	 */
	public class BloodInfo{
		public String measureData;
		public String measuredate;
		public String measuretype;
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
	
	
}
