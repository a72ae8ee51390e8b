/*
 * Exercises DBManager on a real SQLite database under Robolectric: three heart-rate rows for two
 * users are added, read back by type in both orders, and then one user's rows are deleted.
 */
package com.soltetix.w22androidapp.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The local measurement store: DBManager's SQL on DBHelper's table. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * Builds a row with a fixed MAC address; only the user, type, date and value vary.
	 */
	private static Person person(int userid, String type, String date, String data) {
		Person p = new Person();
		p.userid = userid;
		p.measuretype = type;
		p.measuredate = date;
		p.measureData = data;
		p.macaddr = "AA:BB";
		return p;
	}

	@Test
	public void storesReadsAndDeletesPerUser() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		try {
			db.add(Arrays.asList(person(5, "Heart Rate", "2024-06-03 08:00:00", "70"),
					person(5, "Heart Rate", "2024-06-03 09:00:00", "75"),
					person(6, "Heart Rate", "2024-06-03 09:30:00", "90")));
			// The third argument chooses the order: 0 puts the newest date first (09:00, value 75)
			// and 1 the oldest (08:00, value 70).
			assertEquals("75", db.queryFromOneType("5", "Heart Rate", 0).get(0).measureData); // latest
			assertEquals("70", db.queryFromOneType("5", "Heart Rate", 1).get(0).measureData); // earliest
			assertEquals(5, db.query("5").get(0).userid);
			db.deleteOldPerson("5");
			assertEquals(0, db.query("5").size());
			// After user 5 is deleted, queryPersons returns user 6's single row.
			assertEquals(1, db.queryPersons().size());
		} finally {
			// Closing in finally releases the database even when an assertion fails.
			db.closeDB();
		}
	}
}
