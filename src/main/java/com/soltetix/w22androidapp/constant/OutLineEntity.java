package com.soltetix.w22androidapp.constant;

/**
 * A wristband record kept for the offline upload (bleOffData.do "data" array). Written to JSON by
 * fastjson through the getters; time is epoch milliseconds, lat/lng are 1000.0 when unknown.
 */
public class OutLineEntity {

	private String measuretype;
	private String measureData;
	private long time;
	private String mac;
	private Double lat;
	private Double lng;

	public OutLineEntity(String measuretype, String measureData, long time, String mac, Double lat, Double lng) {
		this.measuretype = measuretype;
		this.measureData = measureData;
		this.time = time;
		this.mac = mac;
		this.lat = lat;
		this.lng = lng;
	}

	public String getMeasuretype() {
		return measuretype;
	}

	public String getMeasureData() {
		return measureData;
	}

	public long getTime() {
		return time;
	}

	public String getMac() {
		return mac;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

}
