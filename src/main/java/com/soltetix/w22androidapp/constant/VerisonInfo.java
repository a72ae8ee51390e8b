package com.soltetix.w22androidapp.constant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * App or firmware version from getAppUpdatepath.do / getFirmwarepath.do / getAllFirmware.do
 * ("data" object; keys versionCode, versionName, filepath, description, updateFlag). For firmware,
 * description carries the MD5 of the file; updateFlag 1 means the update is allowed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerisonInfo {

	private int versionCode;
	private String versionName;
	private String filepath;
	private String description;
	private int updateFlag;

	public VerisonInfo() {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

}
