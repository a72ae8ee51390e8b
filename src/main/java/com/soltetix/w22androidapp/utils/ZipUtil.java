package com.soltetix.w22androidapp.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The ECG trace's transfer form: the UTF-8 text GZIP-compressed and Base64-encoded (the form in
 * which ecg/ecgVedioDownload.action returns it).
 */
public class ZipUtil {

	public static String compress(String s) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(s.getBytes("UTF-8"));
		gzip.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/** The inverse of compress; IOException for text not in that form (e.g. the error replies "-1"). */
	public static String uncompress(String s) throws IOException {
		byte[] bytes;
		try {
			bytes = Base64.decode(s, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("not Base64: " + s, e);
		}
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = gzip.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			gzip.close();
		}
	}
}
