package com.soltetix.w22androidapp.constant;

/**
 * A user found by phone number (name, sex, phoneNumber).
 */
public class FriendsQueryByPhone {

	public static class FriendsOne {

		private String name;
		private String sex;
		private String phoneNumber;

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

	}

}
