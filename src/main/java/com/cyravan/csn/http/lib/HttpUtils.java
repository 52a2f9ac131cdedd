/*
 * get and post both go through open and read. open installs one process-wide CookieManager that
 * accepts all cookies before any connection is made. read turns an error status into an
 * IOException and otherwise returns the body decoded as UTF-8. encode form-encodes the parameters,
 * which get appends to the URL and post writes as the body.
 */
package com.cyravan.csn.http.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls that return the body as text. Cookies are kept across calls, so a login
 * carries to the requests after it.
 */
public class HttpUtils {

	public static String get(Context context, String url, Map<String, String> headers,
			Map<String, Object> params) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			// The separator is & when the URL already has a query: "a?x=1" with {p=2} gives
			// "a?x=1&p=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return read(open(url, headers));
	}

	/**
	 * Sends params as a UTF-8 form.
	 */
	public static String post(Context context, String url, Map<String, String> headers,
			Map<String, Object> params) throws IOException {
		HttpURLConnection connection = open(url, headers);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		synchronized (HttpUtils.class) {
			// The lock lets only one of two first calls install a manager; a default handler that
			// is already set is left in place.
			if (CookieHandler.getDefault() == null) {
				CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return connection;
	}

	private static String encode(Map<String, Object> params) throws IOException {
		StringBuilder builder = new StringBuilder();
		// Null or empty params give an empty string, which get treats as no query.
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		}
		return builder.toString();
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// Any status of 400 or more throws before the body is read.
		if (connection.getResponseCode() >= 400) {
			throw new IOException("HTTP " + connection.getResponseCode() + ": " + connection.getURL());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
