/*
 * Wraps one MD5 MessageDigest: feed the file's chunks in order through update, then call digest
 * once, which also resets the digest.
 */
package com.soltetix.w22androidapp.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Incremental MD5 of the downloaded firmware file (16-byte digest). */
public class MD5 {

	private final MessageDigest md;

	public MD5() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] input) {
		md.update(input);
	}

	public byte[] digest() {
		return md.digest();
	}
}
