package com.rh.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A test HTTP client that keeps the session cookie and follows no redirect.
 */
class Browser {
	private String cookie;
	int status;
	String location;
	String body;

	Browser get(String url) throws IOException {
		return send(url, null);
	}

	Browser send(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		status = conn.getResponseCode();
		location = conn.getHeaderField("Location");
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) >= 0;) {
			buf.write(b);
		}
		body = buf.toString("UTF-8");
		return this;
	}
}
