/*
 * Stand-in for the JavocSoft toolbox's HTTP helper (es.javocsoft.android.lib.toolbox.net): a
 * plain GET through HttpURLConnection.
 */
package es.javocsoft.android.lib.toolbox.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpOperations {

	public static final int CONNECT_TIMEOUT = 5000;
	public static final int READ_TIMEOUT = 5000;

	/**
	 * GETs the URL with the headers and returns the body. A time-out throws
	 * SocketTimeoutException, an answer other than 2xx an IOException.
	 */
	public static String doGet(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
