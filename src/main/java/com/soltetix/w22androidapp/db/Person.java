/*
 * Plain holder for one stored measurement row: row key, user id, date, type and data strings, and
 * a device address.
 */
package com.soltetix.w22androidapp.db;

public class Person {
    public int _id;
    public int userid;
    public String measuredate;
    public String measuretype;
    public String measureData;
    public String macaddr;
 
    public Person() {
    }
 
    /**
     * Leaves _id at 0; the row key is assigned only when the row is read back.
     */
    public Person(int userid, String measuredate, String measuretype,
			String measureData,String macaddr) {
		super();
		this.userid = userid;
		this.measuredate = measuredate;
		this.measuretype = measuretype;
		this.measureData = measureData;
		this.macaddr=macaddr;
		
	}

	@Override
	public String toString() {
		return "Person [_id=" + _id + ", userid=" + userid + ", measuredate="
				+ measuredate + ", measuretype=" + measuretype
				+ ", measureData=" + measureData + ", macaddr=" + macaddr
				+ "]";
	}
}
