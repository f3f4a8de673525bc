/*
 * Sends requests with HttpURLConnection and returns the response body as a string. request serves
 * GET and URL-encoded POST, while postWithFile builds a multipart body in memory. Both open
 * through _open for the timeouts and finish in _readBody, which checks the status, reads the body
 * and disconnects.
 */
package com.renrevia.utility.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HttpURLConnection requests. Bodies are read as UTF-8 text, and a status of 400 or more
 * throws an IOException naming the status.
 */
public class HttpClient {

	/**
	 * In milliseconds: 15 seconds to connect and 30 to wait for data.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GET appends "?query" to the url; POST sends the query as a form body. The query must already
	 * be encoded.
	 */
	public static String request(String url, String query, String method) throws IOException {
		boolean isPost = "POST".equals(method);
		// Example: url U with query a=1 by GET gives U?a=1; an empty query adds no "?", and POST
		// keeps the bare url.
		String target = isPost || "".equals(query) ? url : url + "?" + query;
		HttpURLConnection conn = _open(target, method);

		if (isPost) {
			// Must be set before getOutputStream, which opens the request body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}

		return _readBody(conn);
	}

	/**
	 * Sends fields and files as multipart/form-data. files maps a field name to a local path; a
	 * null or empty path is left out.
	 */
	public static String postWithFile(String url, Map<String, String> fields, Map<String, String> files)
			throws IOException {
		// A timestamp-based marker, used in the header and between every part.
		String boundary = "----brokenews" + System.currentTimeMillis();
		HttpURLConnection conn = _open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		// The body is built in memory first, so its exact byte count is known for the fixed-length
		// mode below.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Each field is one part: the delimiter, a header with the name, a blank line, the
			// value, then CRLF.
			_write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n");
		}
		for (Map.Entry<String, String> file : files.entrySet()) {
			String path = file.getValue();
			if (path == null || "".equals(path)) {
				continue;
			}
			File handler = new File(path);
			_write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ file.getKey() + "\"; filename=\"" + handler.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			// _copy closes the file stream, also when reading it fails.
			_copy(new FileInputStream(handler), body);
			_write(body, "\r\n");
		}
		// The final delimiter ends with "--", closing the body.
		_write(body, "--" + boundary + "--\r\n");

		// With the length fixed, the connection streams the body without chunking it.
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();

		return _readBody(conn);
	}

	private static HttpURLConnection _open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static void _write(ByteArrayOutputStream body, String text) throws IOException {
		body.write(text.getBytes("UTF-8"));
	}

	private static void _copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}

	private static String _readBody(HttpURLConnection conn) throws IOException {
		try {
			// Sends the request if needed and reads the status; a 404, for example, throws before
			// any body is read.
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("服务器返回错误 HTTP " + status + " " + conn.getResponseMessage());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			_copy(conn.getInputStream(), body);
			// Decoded as UTF-8, whatever charset the response names.
			return body.toString("UTF-8");
		} finally {
			// Runs on both paths, so a thrown status still releases the connection.
			conn.disconnect();
		}
	}
}
