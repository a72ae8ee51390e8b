// Replacement for the outside HTTP library afinal (net.tsz.afinal), which no registry here serves:
// real HTTP(S) through java.net.HttpURLConnection on a background thread, with the callback's
// onStart, onLoading, onSuccess and onFailure called on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 10 * 1000;
	private int retryCount = 5;

	/** Sent with every later request. */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** How often a request is tried again when its server could not be reached. */
	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (!query.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		send(url, null, callBack);
	}

	/** A form POST, or multipart/form-data when a file was put into the params. */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params, callBack);
	}

	private void send(final String url, final AjaxParams body, final AjaxCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final Map<String, String> requestHeaders = new LinkedHashMap<String, String>(headers);
		final int requestTimeout = timeout;
		final int retries = retryCount;
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			for (int attempt = 0;; attempt++) {
				try {
					String result = exchange(url, body, requestHeaders, requestTimeout, callBack, main);
					main.post(() -> callBack.onSuccess(result));
					return;
				} catch (StatusException e) {
					main.post(() -> callBack.onFailure(e, e.status, e.getMessage()));
					return;
				} catch (IOException e) {
					// Nothing was sent when the host was unknown or refused the connection: try again.
					boolean unreached = e instanceof ConnectException || e instanceof UnknownHostException;
					if (!unreached || attempt >= retries) {
						main.post(() -> callBack.onFailure(e, 0, e.toString()));
						return;
					}
				}
			}
		});
	}

	private static String exchange(String url, AjaxParams body, Map<String, String> headers, int timeout,
			final AjaxCallBack<String> callBack, Handler main) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				body.writeTo(content);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", body.getContentType());
				conn.setFixedLengthStreamingMode(content.size());
				try (OutputStream out = conn.getOutputStream()) {
					content.writeTo(out);
				}
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new StatusException(status, conn.getResponseMessage());
			}
			final long count = conn.getContentLengthLong();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					reply.write(buf, 0, n);
					final long current = reply.size();
					main.post(() -> callBack.onLoading(count, current));
				}
			}
			return new String(reply.toByteArray(), charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					try {
						return Charset.forName(part.substring(8).replace("\"", ""));
					} catch (IllegalArgumentException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** The server answered with a status that is not a success. */
	private static class StatusException extends IOException {
		final int status;

		StatusException(int status, String message) {
			super("HTTP " + status + " " + message);
			this.status = status;
		}
	}
}
