/*
 * Holds one sleep result made of three lists and an integer status code: SleepAll summaries,
 * SleepDeep intervals and SleepWakeUp times. Each list element type is a non-static inner class,
 * so it can only be created through an enclosing SleepDayCount. Times and durations are kept as
 * strings, and the only numeric field inside a record is the wake-up count. There is no
 * constructor, so all three lists start null and statusCode starts at 0 until the setters run.
 */
package com.soltetix.w22androidapp.constant;

import java.util.List;

public class SleepDayCount {
	
	/**
	 * Summary records, each with deep and light sleep, start and stop times, a wake-up count and a
	 * date.
	 */
	public List<SleepAll> data;
	/**
	 * Deep-sleep intervals, each given by a start and a stop string.
	 */
	public List<SleepDeep> deepsleep;
	/**
	 * Wake-up entries, each holding one time string.
	 */
	public List<SleepWakeUp> wakeuptime;
	public int statusCode;
	
	public List<SleepAll> getData() {
		return data;
	}
	public void setData(List<SleepAll> data) {
		this.data = data;
	}
	public List<SleepDeep> getDeepsleep() {
		return deepsleep;
	}
	public void setDeepsleep(List<SleepDeep> deepsleep) {
		this.deepsleep = deepsleep;
	}
	
	public List<SleepWakeUp> getWakeuptime() {
		return wakeuptime;
	}
	public void setWakeuptime(List<SleepWakeUp> wakeuptime) {
		this.wakeuptime = wakeuptime;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Only wakeupTimes is an int; every other field is a string and must be parsed before any
	 * arithmetic.
	 */
	public class SleepAll{
		public String deepSleepTime;
		public String lightSleepTime;
		public String measureData;
		public String startSleepTime;
		public String stopSleepTime;
		/**
		 * A count, unlike the string times around it.
		 */
		public int wakeupTimes;
		public String measuredate;
		public String getDeepSleepTime() {
			return deepSleepTime;
		}
		public void setDeepSleepTime(String deepSleepTime) {
			this.deepSleepTime = deepSleepTime;
		}
		public String getLightSleepTime() {
			return lightSleepTime;
		}
		public void setLightSleepTime(String lightSleepTime) {
			this.lightSleepTime = lightSleepTime;
		}
		public String getMeasureData() {
			return measureData;
		}
		public void setMeasureData(String measureData) {
			this.measureData = measureData;
		}
		public String getStartSleepTime() {
			return startSleepTime;
		}
		public void setStartSleepTime(String startSleepTime) {
			this.startSleepTime = startSleepTime;
		}
		public String getStopSleepTime() {
			return stopSleepTime;
		}
		public void setStopSleepTime(String stopSleepTime) {
			this.stopSleepTime = stopSleepTime;
		}
		public int getWakeupTimes() {
			return wakeupTimes;
		}
		public void setWakeupTimes(int wakeupTimes) {
			this.wakeupTimes = wakeupTimes;
		}
		public String getMeasuredate() {
			return measuredate;
		}
		public void setMeasuredate(String measuredate) {
			this.measuredate = measuredate;
		}
		
		
	}
	
	/**
	 * One deep-sleep span; both ends stay as strings in whatever form they are set.
	 */
	public class SleepDeep{
		public String startdeepsleep;
		public String stopdeepsleep;
		public String getStartdeepsleep() {
			return startdeepsleep;
		}
		public void setStartdeepsleep(String startdeepsleep) {
			this.startdeepsleep = startdeepsleep;
		}
		public String getStopdeepsleep() {
			return stopdeepsleep;
		}
		public void setStopdeepsleep(String stopdeepsleep) {
			this.stopdeepsleep = stopdeepsleep;
		}
		
	}
	
	/**
	 * Wraps a single string so the list can hold objects with a named field.
	 */
	public class SleepWakeUp{
		public String wakeuptime;
		public String getWakeuptime() {
			return wakeuptime;
		}
		public void setWakeuptime(String wakeuptime) {
			this.wakeuptime = wakeuptime;
		}
	}
	
	
	
	
	
}
