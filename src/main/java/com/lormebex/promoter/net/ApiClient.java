/*
 * Sends form-encoded POSTs over HttpURLConnection and hands back the whole answer as text.
 * request(path) makes a fresh Request, and each param call appends one URL-encoded pair to that
 * Request's own form buffer. execute then prefixes the path with the promoter.server base, writes
 * the form as UTF-8, reads the body to its end and wraps it in an HttpResponse. The singleton
 * holds no state of its own.
 */
package com.lormebex.promoter.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the promoter server: form-encoded POSTs to the address in the system property
 * promoter.server, read at each request.
 */
public final class ApiClient {

	private static final ApiClient INSTANCE = new ApiClient();

	public static ApiClient getInstance() {
		return INSTANCE;
	}

	/**
	 * A new request each time, so several threads can call at once.
	 */
	public Request request(String path) {
		return new Request(path);
	}

	public static final class Request {
		private final String path;
		private final StringBuilder form = new StringBuilder();

		private Request(String path) {
			this.path = path;
		}

		/**
		 * A null value is sent empty.
		 */
		public Request param(String name, String value) {
			try {
				// A '&' goes only between pairs, so params a=1 then b=2 give a=1&b=2.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return this;
		}

		public Request param(String name, int value) {
			return param(name, String.valueOf(value));
		}

		/**
		 * Returns null when the server can't be reached or answers with an error status.
		 */
		public HttpResponse execute() {
			HttpURLConnection conn = null;
			try {
				String base = System.getProperty("promoter.server", "http://localhost:8080");
				// The path is appended as it is, so it must start with a slash, as
				// /v1/expand/page_info.do does.
				conn = (HttpURLConnection) new URL(base + path).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				is.close();
				return new HttpResponse(body.toString("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs after success and failure alike; conn stays null only when building the URL
				// or opening it failed.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
