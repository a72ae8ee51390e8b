// Replacement for the outside HTTP library afinal (net.tsz.afinal), which no registry here serves:
// the parameters of a request, sent as a query string (GET), a form (POST) or, once a file is put,
// as multipart/form-data (POST).
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AjaxParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final String boundary = "----AjaxParams" + UUID.randomUUID().toString().replace("-", "");

	public AjaxParams(Map<String, String> source) {
		for (Map.Entry<String, String> entry : source.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				urlParams.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(file.getPath());
		}
		fileParams.put(key, file);
	}

	/** The text parameters as key=value&... , URL-encoded in UTF-8. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	public String getContentType() {
		return fileParams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + boundary;
	}

	/** Writes the POST body: the form, or every parameter and file as a multipart part. */
	public void writeTo(OutputStream out) throws IOException {
		if (fileParams.isEmpty()) {
			out.write(getParamString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + entry.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			Files.copy(entry.getValue().toPath(), out);
			writeText(out, "\r\n");
		}
		writeText(out, "--" + boundary + "--\r\n");
	}

	private static void writeText(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
