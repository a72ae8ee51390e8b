/*
 * Calls static helpers directly on fixed inputs: weekday indexes and time conversions, JsonUtil's
 * parsing of server replies into maps and beans, ZipUtil's round trip, and the server address
 * chosen by HttpUrlRequest and HttpUtil. The only shared state is the marker file on external
 * storage, which the last test creates and removes in a finally block.
 */
package com.soltetix.w22androidapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.constant.StepsDayCount;
import com.soltetix.w22androidapp.constant.VerisonInfo;
import com.soltetix.w22androidapp.fragment.dayweekmonth.HrMyReport_WeekFragment;
import com.soltetix.w22androidapp.net.HttpUrlRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Date and week rules of the reports, the server's replies into the beans, and the server address. */
@RunWith(RobolectricTestRunner.class)
public class DatesAndRepliesTest {

	@Test
	public void weekDaysAndSleepTimes() throws Exception {
		// 2024-06-02 is a Sunday, 2024-06-03 a Monday, 2024-06-08 a Saturday.
		assertEquals(0, JsonUtil.dayForWeek("2024-06-02")); // index of the Week_* arrays
		// The same Sunday is 7 here against 0 from JsonUtil, so the two numberings are not
		// interchangeable.
		assertEquals(7, HrMyReport_WeekFragment.dayForWeek("2024-06-02"));
		assertEquals(1, JsonUtil.dayForWeek("2024-06-03"));
		// TimeUtils takes a date with a time and also gives Monday as 1.
		assertEquals(1, TimeUtils.dayForWeek("2024-06-03 08:00:00")); // DetailStepFragment: Monday first
		// JsonUtil accepts a time after the date as well; Saturday is 6.
		assertEquals(6, JsonUtil.dayForWeek("2024-06-08 23:10:00"));

		// MainContentFragment sums sleep minutes and reads the text back as hours:minutes.
		assertEquals("06:45", TimeUtils.secToTime(405));
		// Sessions are split by a gap of 36000 seconds.
		assertEquals(36000, TimeUtils.String2Stamp("2016-05-12 23:59:59") - TimeUtils.String2Stamp("2016-05-12 13:59:59"));
		// Formatting the stamp gives back the same text, so String2Stamp and times invert each
		// other in the default zone.
		assertEquals("2016-05-12 23:59:59", TimeUtils.times(TimeUtils.String2Stamp("2016-05-12 23:59:59") + ""));
	}

	@Test
	public void threeDayReplyBecomesTheMainScreensMap() throws Exception {
		// Two days, newest first, with one reading on the first day and two on the second.
		String reply = "{\"statusCode\":1,\"datedata\":[\"2024-06-03\",\"2024-06-02\"],\"info\":["
				+ "[{\"measureData\":\"72\",\"measuredate\":\"2024-06-03 08:00:00\",\"measuretype\":\"Heart Rate\",\"rating\":1}],"
				+ "[{\"measureData\":\"7:30\",\"measuredate\":\"2024-06-02 07:00:00\",\"measuretype\":\"Sleep\"},"
				+ "{\"measureData\":\"120\",\"measuredate\":\"2024-06-02 09:00:00\",\"measuretype\":\"Steps\"}]]}";
		Map<String, Object> map = JsonUtil.parseHttpTypeReference(RuntimeEnvironment.getApplication(), reply,
				new TypeReference<ArrayList<MainDataList>>() {
				});
		// datedata keeps the reply's order.
		assertEquals("2024-06-02", ((ArrayList<?>) map.get("datedata")).get(1));
		// The "lenth" entry holds the number of day lists, here 2.
		assertEquals(2, ((Integer) map.get("lenth")).intValue());
		@SuppressWarnings("unchecked")
		List<MainDataList> day2 = (List<MainDataList>) map.get("data1");
		assertEquals("Steps", day2.get(1).getMeasuretype());
		assertEquals("7:30", day2.get(0).measureData);

		// A statusCode of 2 yields null rather than a map.
		assertNull(JsonUtil.parseHttpTypeReference(RuntimeEnvironment.getApplication(), "{\"statusCode\":2}",
				new TypeReference<ArrayList<MainDataList>>() {
				}));
	}

	@Test
	public void repliesIntoBeans() {
		// The *DayCount beans have non-static inner classes.
		StepsDayCount steps = JsonUtil.parseOneDay("{\"statusCode\":1,\"stepsInTotal\":900,"
				+ "\"info\":[{\"measureData\":\"300\",\"measuredate\":\"2024-06-03 10:00:00\"}]}", StepsDayCount.class);
		assertEquals(900, steps.getStepsInTotal());
		assertEquals("2024-06-03 10:00:00", steps.getInfo().get(0).getMeasuredate());
		// Null input and a non-JSON reply both give null rather than an exception.
		assertNull(JsonUtil.parseOneDay(null, StepsDayCount.class));
		assertNull(JsonUtil.parseOneDay("<html>", StepsDayCount.class));

		// CheckForUpdates casts statusCode to Integer and data to VerisonInfo.
		Map<String, Object> update = JsonUtil.parseHttpClazzForApp(RuntimeEnvironment.getApplication(),
				"{\"statusCode\":200007,\"data\":{\"versionCode\":5,\"versionName\":\"1.5\",\"filepath\":\"http://x/a.apk\",\"updateFlag\":1}}",
				VerisonInfo.class);
		// The statusCode is passed through as an Integer, here 200007, and data is parsed into the
		// given class.
		assertEquals(Integer.valueOf(200007), update.get("statusCode"));
		assertEquals(5, ((VerisonInfo) update.get("data")).getVersionCode());
		// Text that is not JSON gives a status of -1.
		assertEquals(-1, JsonUtil.parseHttpStatusCode(RuntimeEnvironment.getApplication(), "error"));

		// Names and remarks come with \\u escapes.
		assertEquals("\u5f20\u4e09 ok", MyUtil.unicodeToUtf8("\\u5f20\\u4e09 ok"));
		// Null in gives null out.
		assertNull(MyUtil.unicodeToUtf8(null));
	}

	@Test
	public void ecgTraceTransferForm() throws IOException {
		assertEquals("1,2,-3", ZipUtil.uncompress(ZipUtil.compress("1,2,-3")));
		try {
			// "-1" is not compressed data, so uncompress throws IOException rather than returning
			// text.
			ZipUtil.uncompress("-1"); // the download's error reply
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void markerFilesPickTheServer() throws IOException {
		// With no marker file, the default host and path are used.
		assertEquals("https://api.w22.example:443/w22/login.do",
				HttpUrlRequest.getInstance().getUri("login.do", new StringBuilder()).toString());
		File dev = new File(Environment.getExternalStorageDirectory(), "helo_dev.txt");
		dev.getParentFile().mkdirs();
		// The marker only needs to exist; it is left empty.
		dev.createNewFile();
		try {
			assertEquals("https://dev.api.w22.example:443/w22/add.do", HttpUtil.getURLWithActionName("add.do"));
		} finally {
			// Removing it in finally keeps later tests on the default host even if the assertion
			// fails.
			dev.delete();
		}
	}
}
