package com.soltetix.w22androidapp.constant;

/**
 * A device linked to the WGN account (get_info_deviceid reply: nomedevice, deviceIdHelo).
 */
public class RegisterWGN_List_domin {

	private String deviceName;
	private String deviceMacAddress;

	public RegisterWGN_List_domin() {
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceMacAddress() {
		return deviceMacAddress;
	}

	public void setDeviceMacAddress(String deviceMacAddress) {
		this.deviceMacAddress = deviceMacAddress;
	}

}
