/*
 * Holds one SOS contact as plain strings, with one getter and one setter per field; an object is
 * built empty and then filled field by field, and its serialized form is what gets stored, so
 * renaming or retyping a field changes that stored form.
 */
package com.soltetix.w22androidapp.constant;

import java.io.Serializable;

/**
 * An SOS contact from getSosContact.do (JSON keys: id, sosUserName, sosPhoneNumber, prefix, email,
 * country, isHelo). Filled by hand; Serializable because it is stored through PrefUtils2SaveObj.
 */
public class EntitySosContact implements Serializable {

	/**
	 * Fixed at 1 so that contacts stored earlier still read back after compatible changes; after
	 * an incompatible field change, old stored contacts fail to deserialize unless this value is
	 * handled.
	 */
	private static final long serialVersionUID = 1L;

	private String contactId;
	private String name;
	private String number;
	private String prefix;
	private String email;
	private String country;
	private String isHelo;

	/**
	 * Every field starts null until its setter is called.
	 */
	public EntitySosContact() {
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIsHelo() {
		return isHelo;
	}

	public void setIsHelo(String isHelo) {
		this.isHelo = isHelo;
	}

}
