package com.soltetix.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * app's servers that can't be had here. One request as the app sent it: the path with "//"
 * collapsed, the parameters from the query string and the body (form-urlencoded or multipart),
 * the uploaded files and the raw body.
 */
final class Call {

    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    /** Uploaded files by part name. */
    final Map<String, Upload> files = new LinkedHashMap<>();
    final byte[] body;
    final Storage store;
    /** The HTTP status to answer with; the app's calls all get 200. */
    int status = 200;

    /** A multipart file part. */
    static final class Upload {
        final String fileName;
        final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    Call(HttpExchange exchange, Storage store) throws IOException {
        this.store = store;
        method = exchange.getRequestMethod();
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        form(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/form-data")) {
            multipart(type);
        }
    }

    /** The parameter's value, "" when it was not sent. */
    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The first of the names that was sent with a value ("" if none). */
    String param(String... names) {
        for (String n : names) {
            if (!param(n).isEmpty()) {
                return param(n);
            }
        }
        return "";
    }

    private void form(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits the body on the boundary; parts with a filename are files, the others fields. */
    private void multipart(String type) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        // ISO-8859-1 maps each byte to one char, so the text can be cut and turned back to bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                files.put(name, new Upload(new String(fileName.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8), bytes));
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
