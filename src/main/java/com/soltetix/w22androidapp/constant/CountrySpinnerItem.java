package com.soltetix.w22androidapp.constant;

/**
 * A country (or phone prefix) shown in a spinner: the name is displayed, the code is the value
 * (country code or international prefix).
 */
public class CountrySpinnerItem {

	private String name;
	private String code;

	public CountrySpinnerItem(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}

}
