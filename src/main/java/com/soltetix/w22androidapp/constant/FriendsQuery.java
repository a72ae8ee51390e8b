package com.soltetix.w22androidapp.constant;

/**
 * Friends list entries (name, sex "m" = male, onlin "2" = online).
 */
public class FriendsQuery {

	public static class FriendsInfo {

		private String name;
		private String sex;
		private String onlin;

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getOnlin() {
			return onlin;
		}

	}

}
