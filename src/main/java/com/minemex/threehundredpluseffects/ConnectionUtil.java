/*
 * Fetches a URL and returns the whole response body as one string. Every failure leaves as a
 * CustomException, so callers have only one checked type to handle.
 */
package com.minemex.threehundredpluseffects;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionUtil {

	/**
	 * Sends a GET request to the URL and returns the response body.
	 */
	public static String getData(String url) throws CustomException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				in.close();
				// The body is decoded as UTF-8 whatever charset the response declares.
				return body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Every Exception is wrapped with its cause kept. This covers a malformed URL, a
			// failed cast for a non-HTTP scheme, and an error status, which makes getInputStream
			// throw.
			throw new CustomException(e);
		}
	}
}
