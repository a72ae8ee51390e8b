/*
 * Maps the reply that lists the people the user follows onto public fields named after the JSON
 * keys; info holds one FollowingFrendsInfo per followed person. Each entry has the same "0"/"1"
 * care flags as a follower entry. It also carries email and phone number, an unread marker, and
 * the time of that person's last data as text.
 */
package com.soltetix.w22androidapp.constant;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of friends/findfollowingbycondition.action: the people the user follows (statusCode, info;
 * field names are the JSON keys).
 */
public class FollowingInfo {

	/**
	 * Null when the reply lacks info, so check it before iterating.
	 */
	public List<FollowingFrendsInfo> info;

	public List<FollowingFrendsInfo> getInfo() {
		return info;
	}

	/**
	 * One followed person. appstatus "1" = accepted; readStatus 0 = new data not yet seen; care* are
	 * "0"/"1" flags of what the user may see; sex "1" male, "2" female.
	 */
	public static class FollowingFrendsInfo implements Serializable {

		/**
		 * Fixed at 1 so that a written entry still reads back after compatible changes to this
		 * class.
		 */
		private static final long serialVersionUID = 1L;

		public String appstatus;
		public String careHeartRate;
		public String careEcg;
		public String careBloodPressure;
		public String careBreathRate;
		public String careMood;
		public String careSteps;
		public String careSleepQuality;
		public String email;
		public String phoneNumber;
		public long friendsTableId;
		public String name;
		/**
		 * This is an int, so an absent key leaves it 0, which the class comment defines as new
		 * data not yet seen.
		 */
		public int readStatus;
		public String remarks;
		public String sex;
		/**
		 * Kept as the raw text from the reply, so any date arithmetic needs a parse first.
		 */
		public String testDataUpdateTimeStr;
		public long userId;

		public String getAppstatus() {
			return appstatus;
		}

		public String getCareHeartRate() {
			return careHeartRate;
		}

		public String getCareEcg() {
			return careEcg;
		}

		public String getCareBloodPressure() {
			return careBloodPressure;
		}

		public String getCareBreathRate() {
			return careBreathRate;
		}

		public String getCareMood() {
			return careMood;
		}

		public String getCareSteps() {
			return careSteps;
		}

		public String getCareSleepQuality() {
			return careSleepQuality;
		}

		public String getEmail() {
			return email;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public long getFriendsTableId() {
			return friendsTableId;
		}

		public String getName() {
			return name;
		}

		public int getReadStatus() {
			return readStatus;
		}

		public String getRemarks() {
			return remarks;
		}

		/**
		 * remarks is the only field with a setter, so it can be changed in place after loading;
		 * the other fields are read through getters or assigned directly.
		 */
		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}

		public String getSex() {
			return sex;
		}

		public String getTestDataUpdateTimeStr() {
			return testDataUpdateTimeStr;
		}

		public long getUserId() {
			return userId;
		}

	}

}
