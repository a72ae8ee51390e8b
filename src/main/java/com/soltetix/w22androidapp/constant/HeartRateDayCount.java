package com.soltetix.w22androidapp.constant;

import java.util.List;

/**
 * Reply of getHr.do: the heart-rate records of one day (statusCode 1 = found).
 */
public class HeartRateDayCount {

	public int statusCode;
	public List<HeartRateDataMain> info;

	public int getStatusCode() {
		return statusCode;
	}

	public List<HeartRateDataMain> getInfo() {
		return info;
	}

	/**
	 * One record; measuredate is "yyyy-MM-dd HH:mm:ss".
	 */
	public class HeartRateDataMain {
		public String maxHr;
		public String minHr;
		public float avgHr;
		public String measuredate;

		public String getMaxHr() {
			return maxHr;
		}

		public String getMinHr() {
			return minHr;
		}

		public float getAvgHr() {
			return avgHr;
		}

		public String getMeasuredate() {
			return measuredate;
		}
	}

}
