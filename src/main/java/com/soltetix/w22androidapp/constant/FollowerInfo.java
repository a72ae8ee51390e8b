/*
 * Maps the follower-list reply onto public fields whose names must equal the JSON keys; info holds
 * one FrendsInfo per follower. The nested entries are Serializable, so one entry can be written
 * out as a single object. Most of their flags are strings, so checks must compare text such as "1"
 * rather than numbers.
 */
package com.soltetix.w22androidapp.constant;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of friends/findfollowerbycondition.action: the people who follow the user (statusCode, info;
 * field names are the JSON keys).
 */
public class FollowerInfo {

	/**
	 * Stays null when the reply has no info key, so callers must check it before iterating.
	 */
	public List<FrendsInfo> info;

	public List<FrendsInfo> getInfo() {
		return info;
	}

	/**
	 * One follower. appstatus "1" = accepted; care* are "0"/"1" flags of what the follower may see;
	 * isGuardian 1 = the follower is warned by the guardian function; sex "1" male, "2" female.
	 */
	public static class FrendsInfo implements Serializable {

		/**
		 * Fixed at 1 so that entries written earlier can still be read back after compatible
		 * changes to this class.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * This is kept as a string, so a test for the accepted state must compare it with "1" and
		 * not parse it as a number.
		 */
		public String appstatus;
		/**
		 * Each care* field is its own "0"/"1" string flag, and they are independent of one
		 * another: for example, careHeartRate can be "1" while careEcg is "0".
		 */
		public String careBloodPressure;
		public String careBreathRate;
		public String careEcg;
		public String careFatigue;
		public String careHeartRate;
		public String careMood;
		public String careSleepQuality;
		public String careSteps;
		public String followerRemarks;
		/**
		 * This is a long, unlike the string flags, so a missing key leaves it 0 instead of null.
		 */
		public long friendsTableId;
		/**
		 * This is an int, so a missing key leaves it 0, which is not the value 1 that marks a
		 * follower warned by the guardian function.
		 */
		public int isGuardian;
		public String name;
		public String sex;
		public long userId;

		public String getAppstatus() {
			return appstatus;
		}

		public void setAppstatus(String appstatus) {
			this.appstatus = appstatus;
		}

		public String getCareBloodPressure() {
			return careBloodPressure;
		}

		public void setCareBloodPressure(String careBloodPressure) {
			this.careBloodPressure = careBloodPressure;
		}

		public String getCareBreathRate() {
			return careBreathRate;
		}

		public void setCareBreathRate(String careBreathRate) {
			this.careBreathRate = careBreathRate;
		}

		public String getCareEcg() {
			return careEcg;
		}

		public void setCareEcg(String careEcg) {
			this.careEcg = careEcg;
		}

		public String getCareFatigue() {
			return careFatigue;
		}

		public void setCareFatigue(String careFatigue) {
			this.careFatigue = careFatigue;
		}

		public String getCareHeartRate() {
			return careHeartRate;
		}

		public void setCareHeartRate(String careHeartRate) {
			this.careHeartRate = careHeartRate;
		}

		public String getCareMood() {
			return careMood;
		}

		public void setCareMood(String careMood) {
			this.careMood = careMood;
		}

		public String getCareSleepQuality() {
			return careSleepQuality;
		}

		public void setCareSleepQuality(String careSleepQuality) {
			this.careSleepQuality = careSleepQuality;
		}

		public String getCareSteps() {
			return careSteps;
		}

		public void setCareSteps(String careSteps) {
			this.careSteps = careSteps;
		}

		public String getFollowerRemarks() {
			return followerRemarks;
		}

		public void setFollowerRemarks(String followerRemarks) {
			this.followerRemarks = followerRemarks;
		}

		/**
		 * friendsTableId, isGuardian, name, sex and userId have getters only, so code that changes
		 * them writes the public fields directly.
		 */
		public long getFriendsTableId() {
			return friendsTableId;
		}

		public int getIsGuardian() {
			return isGuardian;
		}

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public long getUserId() {
			return userId;
		}

	}

}
