/*
 * Builds each request body fully in memory, as a URL-encoded form or as multipart form data with
 * attached files, then hands the bytes to the private post method. post sends them with a fixed
 * length and reads the reply as UTF-8. Any IOException along the way is printed and turned into an
 * empty result, so a caller sees failure only as an empty string. One shared instance is reached
 * through getHttp, and it keeps no state between calls.
 */
package com.veldatix.sdk.ygcommonlibs.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking HTTP POSTs to the SDK's server; each returns the body of the reply, or an empty text
 * when the request fails, which callers' JSON parsing then rejects.
 */
public class HttpConnectionUtil {
    private static final HttpConnectionUtil http = new HttpConnectionUtil();
    /**
     * Applied separately to connecting and to reading, so a request can wait up to 15 seconds for
     * each stage.
     */
    private static final int TIMEOUT = 15000;

    public static HttpConnectionUtil getHttp() {
        return http;
    }

    /**
     * Posts the fields as an application/x-www-form-urlencoded form.
     */
    public String postRequest(String url, Map<String, String> form) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                // A field with a null value is left out entirely instead of being sent empty.
                if (field.getValue() == null) {
                    continue;
                }
                // The ampersand goes only between pairs: a=1 and b="x y" become a=1&b=x+y, in the
                // map's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The old API takes the same form.
     */
    public String postRequestWithOldVersion(String url, Map<String, String> form) {
        return postRequest(url, form);
    }

    /**
     * Posts the fields and the files as a multipart/form-data form, the files under file0, file1...
     */
    public String postRequestViaForm(String url, Map<String, String> form, List<String> filePaths) {
        // A random boundary keeps the separator from matching any field or file content; removing
        // the UUID's dashes leaves only hex digits after the prefix.
        String boundary = "----veldatix" + UUID.randomUUID().toString().replace("-", "");
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (field.getValue() == null) {
                    continue;
                }
                // Field values are written as raw UTF-8 text here, without the URL encoding that
                // postRequest applies.
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n");
            }
            if (filePaths != null) {
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = new File(filePaths.get(i));
                    // The part's filename is File.getName, which is only the last segment of the
                    // path.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // A missing or unreadable file throws here, which abandons the whole request
                    // and returns an empty string.
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, body);
                    }
                    write(body, "\r\n");
                }
            }
            // The closing boundary ends with two extra dashes, which marks the end of the
            // multipart body.
            write(body, "--" + boundary + "--\r\n");
            return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Fixed-length mode sends the known byte count as Content-Length and streams the body
            // without buffering it again.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Status 400 and above reads the error stream, so a server's error body comes back as
            // text instead of an exception; getErrorStream can be null, hence the check below.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, reply);
                } finally {
                    in.close();
                }
            }
            // No stream or an empty body yields an empty string, the same result a failure gives.
            return reply.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at the end of the stream; neither stream is
        // closed here.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
