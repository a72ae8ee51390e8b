package com.soltetix.w22androidapp.utils;

/**
 * Turns a WGS-84 position (GPS / network fix) into the GCJ-02 ("Mars") datum that maps in
 * mainland China use, with the published offset formula. Outside China the position is returned
 * unchanged.
 */
public class MarsAdreess {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** {latitude, longitude} in GCJ-02. */
	public static double[] transFormLatLngChinaOfMars(double wgsLat, double wgsLng) {
		if (wgsLng < 72.004 || wgsLng > 137.8347 || wgsLat < 0.8293 || wgsLat > 55.8271) {
			return new double[] { wgsLat, wgsLng };
		}
		double x = wgsLng - 105.0;
		double y = wgsLat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x) + (20.0 * sin(y) + 40.0 * sin(y / 3.0)) * 2.0 / 3.0
				+ (160.0 * sin(y / 12.0) + 320.0 * sin(y / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x) + (20.0 * sin(x) + 40.0 * sin(x / 3.0)) * 2.0 / 3.0
				+ (150.0 * sin(x / 12.0) + 300.0 * sin(x / 30.0)) * 2.0 / 3.0;
		double radLat = wgsLat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { wgsLat + dLat, wgsLng + dLng };
	}

	private static double wave(double x) {
		return (20.0 * sin(6.0 * x) + 20.0 * sin(2.0 * x)) * 2.0 / 3.0;
	}

	private static double sin(double v) {
		return Math.sin(v * Math.PI);
	}
}
