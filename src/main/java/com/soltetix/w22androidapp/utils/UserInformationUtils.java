/*
 * Keeps the profile as eighteen preference strings. Their keys sit in KEYS in the same order as
 * UserInfo.values() and the full constructor, so index i means the same field in all three.
 * getUserInfoFromSP reads every key with a "" default and builds a UserInfo. persistenceUserInfo
 * writes back only the fields that are not null. The two id getters use keys of their own, outside
 * KEYS.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;

import com.soltetix.w22androidapp.constant.PerInfo;

/**
 * The signed-in user's ids and personal profile, kept in the app's preferences (PrefUtils) under
 * the keys of PerInfo.
 */
public class UserInformationUtils {

	/** The app server's user id ("userID" parameter); "" when nobody is signed in. */
	public static String getUserIDLocal(Context ctx) {
		return PrefUtils.getString(ctx, "User_Info_UserId", "");
	}

	/** The account service's user id ("UserIDHelo" parameter). */
	public static String getUserIDOrig(Context ctx) {
		return PrefUtils.getString(ctx, "User_Info_UserId_Helo", "");
	}

	/**
	 * Stores the profile. A field the UserInfo was built without (null) keeps its stored value.
	 */
	public static void persistenceUserInfo(Context ctx, UserInfo u) {
		// KEYS and values() must match in length and order. A new field belongs at the same index
		// in both, in the 18-argument constructor and in getUserInfoFromSP's argument list;
		// otherwise values land under the wrong keys or the loop runs past the end of values.
		String[] values = u.values();
		for (int i = 0; i < KEYS.length; i++) {
			// Null means "not given". A UserInfo built with the 15-argument constructor leaves
			// bloodGroup and both blood pressures null, so those three stored values stay as they
			// were; the 16-argument one leaves only the two pressures untouched.
			if (values[i] != null) {
				PrefUtils.setString(ctx, KEYS[i], values[i]);
			}
		}
	}

	/** The stored profile; never null, and a field never stored reads "". */
	public static UserInfo getUserInfoFromSP(Context ctx) {
		String[] v = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			v[i] = PrefUtils.getString(ctx, KEYS[i], "");
		}
		// Every read defaults to "", so an object built here has no null field, unlike one from
		// the shorter constructors. Persisting it again therefore writes all eighteen keys.
		return new UserInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13],
				v[14], v[15], v[16], v[17]);
	}

	/** In the order of UserInfo's constructor arguments. */
	private static final String[] KEYS = { PerInfo.SP_USER_NAME, PerInfo.SP_USER_SURNAME, PerInfo.SP_USER_EMAIL,
			PerInfo.SP_USER_PHONE, PerInfo.SP_USER_WEIGHT, PerInfo.SP_USER_HEIGHT, PerInfo.SP_USER_BIRTHDAY,
			PerInfo.SP_USER_COUNTRY_CODE, PerInfo.SP_USER_GENDER, PerInfo.SP_USER_ORIENTATION, PerInfo.SP_USER_UM_WEIGHT,
			PerInfo.SP_USER_UM_HEIGHT, PerInfo.SP_USER_HAND, PerInfo.SP_USER_RACE_CODE, PerInfo.SP_USER_PREFIX_CODE,
			PerInfo.SP_USER_BLOOD_GROUP, PerInfo.SP_USER_BLOOD_PRESSURE_MAX, PerInfo.SP_USER_BLOOD_PRESSURE_MIN };

	/**
	 * Fields that a shorter constructor does not take stay null.
	 */
	public static class UserInfo {
		private String name, surName, email, phone, weight, height, birthday, countryCode, gender, orientation,
				umWeight, umHeight, hand, race, prefixCode, bloodGroup, bloodPressureMax, bloodPressureMin;

		public UserInfo(String name, String surName, String email, String phone, String weight, String height,
				String birthday, String countryCode, String gender, String orientation, String umWeight,
				String umHeight, String hand, String race, String prefixCode) {
			this.name = name;
			this.surName = surName;
			this.email = email;
			this.phone = phone;
			this.weight = weight;
			this.height = height;
			this.birthday = birthday;
			this.countryCode = countryCode;
			this.gender = gender;
			this.orientation = orientation;
			this.umWeight = umWeight;
			this.umHeight = umHeight;
			this.hand = hand;
			this.race = race;
			this.prefixCode = prefixCode;
		}

		/**
		 * The constructors chain 18 → 16 → 15, and each adds only its extra fields after the
		 * shorter one has run.
		 */
		public UserInfo(String name, String surName, String email, String phone, String weight, String height,
				String birthday, String countryCode, String gender, String orientation, String umWeight,
				String umHeight, String hand, String race, String prefixCode, String bloodGroup) {
			this(name, surName, email, phone, weight, height, birthday, countryCode, gender, orientation, umWeight,
					umHeight, hand, race, prefixCode);
			this.bloodGroup = bloodGroup;
		}

		public UserInfo(String name, String surName, String email, String phone, String weight, String height,
				String birthday, String countryCode, String gender, String orientation, String umWeight,
				String umHeight, String hand, String race, String prefixCode, String bloodGroup,
				String bloodPressureMax, String bloodPressureMin) {
			this(name, surName, email, phone, weight, height, birthday, countryCode, gender, orientation, umWeight,
					umHeight, hand, race, prefixCode, bloodGroup);
			this.bloodPressureMax = bloodPressureMax;
			this.bloodPressureMin = bloodPressureMin;
		}

		/**
		 * Builds a new array on each call, in KEYS order. It is the only place inside this class
		 * where race, bloodGroup and both blood pressures are read, since they have no getters
		 * below.
		 */
		private String[] values() {
			return new String[] { name, surName, email, phone, weight, height, birthday, countryCode, gender,
					orientation, umWeight, umHeight, hand, race, prefixCode, bloodGroup, bloodPressureMax,
					bloodPressureMin };
		}

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getSurName() { return surName; }
		public void setSurName(String surName) { this.surName = surName; }
		public String getEmail() { return email; }
		public String getPhone() { return phone; }
		public String getWeight() { return weight; }
		public String getHeight() { return height; }
		public String getBirthday() { return birthday; }
		public String getCountryCode() { return countryCode; }
		public String getGender() { return gender; }
		public String getOrientation() { return orientation; }
		public String getUmWeight() { return umWeight; }
		public String getUmHeight() { return umHeight; }
		public String getHand() { return hand; }
		public String getPrefixCode() { return prefixCode; }
	}
}
