/*
 * Holds the latest sleep figures: deep sleep, light sleep and awake time as longs, plus a sleep
 * time string. It offers getters, setters and a toString.
 */
package com.soltetix.w22androidapp.constant;

/**
 * 睡眠从手环获取最新数据
 */

public class SleepMainNewestDomin {
	/**
	 * The unit of these longs is not set here; it is whatever the caller stores.
	 */
	private long sleepDeep;//深度睡眠
	private long sleepLight;//浅度睡眠
	private long wakeUpTime;//清醒时间
	private String sleepTime;//睡眠时间
	public long getSleepDeep() {
		return sleepDeep;
	}
	public void setSleepDeep(long sleepDeep) {
		this.sleepDeep = sleepDeep;
	}
	public long getSleepLight() {
		return sleepLight;
	}
	public void setSleepLight(long sleepLight) {
		this.sleepLight = sleepLight;
	}
	public long getWakeUpTime() {
		return wakeUpTime;
	}
	public void setWakeUpTime(long wakeUpTime) {
		this.wakeUpTime = wakeUpTime;
	}
	
	public String getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}
	/**
	 * Prints all four fields, which is handy for logging a full reading in one line.
	 */
	@Override
	public String toString() {
		return "SleepMainNewestDomin [sleepDeep=" + sleepDeep + ", sleepLight=" + sleepLight + ", wakeUpTime="
				+ wakeUpTime + ", sleepTime=" + sleepTime + "]";
	}
	
	
}
