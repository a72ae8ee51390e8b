/*
 * Holds one user's step result: calories as an int, distance as a float, a total step count, a
 * status code and a list of StepsData records. Each record has its own numeric id, user id and
 * string value and date. StepsData is a non-static inner class, so records need an enclosing
 * StepsDayCount. All fields are public and are also reachable through getters and setters.
 */
package com.soltetix.w22androidapp.constant;

import java.util.List;

public class StepsDayCount {

	public int caloriesburned;
	public float distance;
	public List<StepsData> info;
	public int stepsInTotal;
	public int statusCode;
	public int userId;

	public StepsDayCount() {
	}

	/**
	 * stepsInTotal is not a parameter here, so it stays 0 until setStepsInTotal is called.
	 */
	public StepsDayCount(int caloriesburned, float distance, List<StepsData> info, int statusCode, int userId) {
		super();
		this.caloriesburned = caloriesburned;
		this.distance = distance;
		this.info = info;
		this.statusCode = statusCode;
		this.userId = userId;
	}

	public int getCaloriesburned() {
		return caloriesburned;
	}

	public void setCaloriesburned(int caloriesburned) {
		this.caloriesburned = caloriesburned;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public List<StepsData> getInfo() {
		return info;
	}

	public void setInfo(List<StepsData> info) {
		this.info = info;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	

	public int getStepsInTotal() {
		return stepsInTotal;
	}

	public void setStepsInTotal(int stepsInTotal) {
		this.stepsInTotal = stepsInTotal;
	}

	/**
	 * Each record carries its own userID, separate from the outer userId; the code does not check
	 * that the two match.
	 */
	public class StepsData {

		public int ID;
		public String measureData;
		public String measuredate;
		public int userID;

		public int getID() {
			return ID;
		}

		/**
		 * The parameter iD differs in case from the field ID, so the plain assignment writes the
		 * field.
		 */
		public void setID(int iD) {
			ID = iD;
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

		public int getUserID() {
			return userID;
		}

		public void setUserID(int userID) {
			this.userID = userID;
		}

	}
}
