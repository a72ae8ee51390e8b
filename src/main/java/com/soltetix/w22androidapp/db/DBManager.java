package com.soltetix.w22androidapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用来创建所需的SQLiteDatabase
 */
public class DBManager {

	/**
	 * Shared by every DBManager instance; only the first Context passed to the constructor is used
	 * to build the helper until closeDB resets it.
	 */
	private static DBHelper helper = null;
	private static SQLiteDatabase db = null;
	
	/**
	 * Opens the writable database lazily and then returns the same handle to all callers until
	 * closeDB clears it.
	 */
	private synchronized static SQLiteDatabase getInstance(){
		if(db == null){
			db = helper.getWritableDatabase();
		}
		return db;
	}
	
	public DBManager(Context context){
		if(helper == null){
			helper = new DBHelper(context);	
		}
		getInstance();	
	}

	/**
	 * All rows go in one transaction: if any insert throws, endTransaction runs without the
	 * success mark and none of the batch is kept. An empty list commits nothing.
	 */
	public void add(List<Person> persons){
		getInstance().beginTransaction();
		try{
			for(Person person:persons){
				// The first column gets null and the five values bind in table column order, so
				// the argument order here must match the schema.
				getInstance().execSQL("INSERT INTO person VALUES(null, ?, ?, ?, ?,?)",new Object[]{person.userid,person.measuretype,person.measuredate,person.measureData,person.macaddr});
			}
			getInstance().setTransactionSuccessful();
		}finally{
			getInstance().endTransaction();
		}
	}
	
	public void deleteOldPerson(String userid){
		// A null userid becomes the text "null" here.
		getInstance().delete("person", "userid = ?", new String[] {String.valueOf(userid) });
	}
	
	/**
	 * query all persons of the given userid, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> query(String userid){
		ArrayList<Person> persons = new ArrayList<Person>();
		// macaddr is not read back, so it stays null in the returned objects.
		Cursor c = queryTheCursor(userid);
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid=c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
		}
		c.close();
		return persons;
	}
	public List<Person> queryPersons(){
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid=c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
		}
		c.close();
		return persons;
	}
	/**
	 * query special type of measure data ,return a list
	 * @param type
	 * @return
	 */
	public List<Person> queryFromType(String userid,String type){
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheTypeData(userid,type);
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid=c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
		}
		c.close();
		return persons;
	}
	/**
	 * query special type data,return one item: the latest one, or the earliest one when flag is 1.
	 * @param type
	 * @return
	 */
	public List<Person> queryFromOneType(String userid,String type,int flag){
		// Holds at most one row because both queries use limit 1; it is empty when nothing
		// matches. Any flag other than 1 picks the highest _id.
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c;
		Person person;
		if(flag ==1){
			c = queryTheOneTypeData(userid,type, flag);
		}else{
			c = queryTheOneTypeData(userid,type);
		}
		while (c.moveToNext()) {
			person =new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid=c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
			Log.d("sqs", "取出的第一个倒序数据:"+person.measureData+"时间："+person.measuredate+"类型:"+person.measuretype);
		}
		c.close();
		return persons;
	}
	/**
	 * query data by Typename and return the datas in the cursor
	 * @param userid
	 * @param type
	 * @return
	 */
	public Cursor queryTheTypeData(String userid,String type) {
		// The caller owns the returned cursor and must close it.
		Cursor c =getInstance().rawQuery("SELECT * FROM person where userid=? and measuretype=?", new String[]{userid,type});
		return c;
	}
	/**
	 * query data by Typename,and return the lastest one.
	 * @param userid
	 * @param type
	 * @return
	 */
	public Cursor queryTheOneTypeData(String userid,String type) {
		Cursor c = getInstance().rawQuery("SELECT * FROM person where userid=? and measuretype=? order by _id desc limit 1", new String[]{userid,type});
		return c;
	}
	public Cursor queryTheOneTypeData(String userid,String type,int flag) {
		Cursor c = getInstance().rawQuery("SELECT * FROM person where userid=? and measuretype=? order by _id asc limit 1", new String[]{userid,type});
		return c;
	}
	/**
	 * query all data in the database which you find by the userid, and return all the datas of all kinds of measuredata in a cursor
	 * @return
	 */
	public Cursor queryTheCursor(String userid) {
		Cursor c = getInstance().rawQuery("SELECT * FROM person where userid=?", new String[]{userid});
		return c;
	}
	
	public Cursor queryTheCursor() {
		Cursor c = getInstance().rawQuery("SELECT * FROM person", null);
		return c;
	}
	/**
	 * clear database
	 */
	public void truncates() {
		
		// Removes every row but keeps the table.
		getInstance().execSQL("DELETE FROM person");
	}

	/**
	 * Closes the handle shared by all instances. Because helper is cleared too, a new DBManager
	 * must be constructed before any further call.
	 */
	public void closeDB() {
		getInstance().close();
		db = null;
		helper = null;
	}
}
