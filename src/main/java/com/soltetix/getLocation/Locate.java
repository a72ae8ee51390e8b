package com.soltetix.getLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone knows of its surroundings, as the request body of the geolocation web API
 * (serialised by Gson: the field names are the JSON keys): the home network, the cell towers and
 * the Wi-Fi access points in reach.
 */
public class Locate {

	public int homeMobileCountryCode;
	public int homeMobileNetworkCode;
	public String radioType;
	public String carrier;
	public boolean considerIp = true;
	public List<CellTower> cellTowers = new ArrayList<CellTower>();
	public List<WifiAccessPoint> wifiAccessPoints = new ArrayList<WifiAccessPoint>();

	public static class CellTower {
		public int cellId;
		public int locationAreaCode;
		public int mobileCountryCode;
		public int mobileNetworkCode;
		public int signalStrength;
	}

	public static class WifiAccessPoint {
		public String macAddress;
		public int signalStrength;
	}
}
