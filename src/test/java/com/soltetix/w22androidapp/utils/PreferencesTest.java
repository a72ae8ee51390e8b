package com.soltetix.w22androidapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.soltetix.w22androidapp.constant.EntitySosContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference rules sign-in, logout, the profile and the SOS list rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Application ctx = RuntimeEnvironment.getApplication();

	@Test
	public void onlyLogoutSignsTheUserOut() {
		PrefUtils.setString(ctx, "User_Info_UserId", "42");
		// MySettingsFragment edits the same file by name.
		assertEquals("42", ctx.getSharedPreferences("UserData_Alex", 0).getString("User_Info_UserId", null));
		assertEquals("42", UserInformationUtils.getUserIDLocal(ctx));

		// Answering a friend request (WecareDialog) clears SpUtil's own file only.
		SpUtil.setLong(ctx, "idid", 7L);
		SpUtil.removeAllSp(ctx);
		assertEquals(0L, SpUtil.getLong(ctx, "idid", 0));
		assertEquals("42", UserInformationUtils.getUserIDLocal(ctx));

		// Logout (MySettingsFragment) clears the app's preferences and the report cache.
		PrefUtils2MyReport.setString(ctx, "MyReport_Hr_Day", "{}");
		PrefUtils.removeAllSp(ctx);
		PrefUtils2MyReport.removeAllSp(ctx);
		assertEquals("", UserInformationUtils.getUserIDLocal(ctx));
		assertEquals("", PrefUtils2MyReport.getString(ctx, "MyReport_Hr_Day", ""));
		// The WGN screens ask with a null default and test for null.
		assertEquals(null, PrefUtils.getString(ctx, "Target", null));
	}

	@Test
	public void profileIsKeptUnderPerInfoKeys() {
		UserInformationUtils.UserInfo empty = UserInformationUtils.getUserInfoFromSP(ctx);
		assertNotNull(empty);
		assertEquals("", empty.getHeight()); // MainActivity then asks the server for the profile

		UserInformationUtils.persistenceUserInfo(ctx, new UserInformationUtils.UserInfo("anna", "rossi", "a@b.c",
				"555", "60", "170", "1990-01-02", "IT", "F", "S", "KG", "CM", "R", "W", "+39", "A", "130", "80"));
		// The profile form saves without the blood fields: those stay.
		UserInformationUtils.persistenceUserInfo(ctx, new UserInformationUtils.UserInfo("Anna", "Rossi", "a@b.c",
				"555", "61", "170", "1990-01-02", "IT", "F", "S", "KG", "CM", "R", "W", "+39"));

		UserInformationUtils.UserInfo info = UserInformationUtils.getUserInfoFromSP(ctx);
		assertEquals("61", info.getWeight());
		assertEquals("+39", info.getPrefixCode());
		assertEquals("A", PrefUtils.getString(ctx, "USER_INFO_BLOOD_GROUP", ""));
		// GuardianHelper and SendSMSManager read the name for SOS messages.
		assertEquals("Anna", PrefUtils.getString(ctx, "USER_INFO_NAME", ""));
	}

	@Test
	public void storedObjectsComeBackAsTheirOwnType() {
		EntitySosContact contact = new EntitySosContact();
		contact.setName("Bea");
		contact.setNumber("3331234");
		PrefUtils2SaveObj.setObject(ctx, "User_sos_one", contact);
		PrefUtils2SaveObj.setObject(ctx, "User_sos_two", "");

		Object one = PrefUtils2SaveObj.getObject(ctx, "User_sos_one", "");
		assertTrue(one instanceof EntitySosContact);
		assertEquals("3331234", ((EntitySosContact) one).getNumber());
		assertEquals("", PrefUtils2SaveObj.getObject(ctx, "User_sos_two", "x"));
		assertEquals("none", PrefUtils2SaveObj.getObject(ctx, "User_sos_three", "none"));
	}

	@Test
	public void guardianScreenSharesTheSosNumbersOfTheSosList() {
		GuardianSOSUtil.persistenceSOSInfo(ctx,
				new GuardianSOSUtil.SOS("bea", "", "", "3331234", "", "", "+39", "", ""));
		assertEquals("3331234", PrefUtils.getString(ctx, "User_info_sos_number1", ""));
		assertEquals("bea", GuardianSOSUtil.getGuardianSOSFromSP(ctx).getSosname1());
	}
}
