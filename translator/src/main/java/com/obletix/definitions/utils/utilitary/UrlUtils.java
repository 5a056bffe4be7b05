/*
 * URL helpers: local-address checks delegate to daikon URLUtils, scheme checks accept only http
 * and https, and connections are opened without following HTTP redirects.
 */
package com.obletix.definitions.utils.utilitary;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.daikon.security.url.URLUtils;

public class UrlUtils {
	public static final Logger LOGGER = LoggerFactory.getLogger(UrlUtils.class);
	private static final List<String> HTTP_PROTOCOLS = Arrays.asList("http", "https");

	public static boolean isLocalUrl(URL url) {
		return URLUtils.isLocalUrl(url);
	}

	public static boolean isLocalAddress(InetAddress inetAddress) {
		return URLUtils.isLocalAddress(inetAddress);
	}

	public static boolean isValidHttpUrl(String input) {
		try {
			URI uri = new URI(input);
			return isValidHttpUri(uri);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isValidHttpUrl(URL url) {
		try {
			return isValidHttpUri(url.toURI());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Callers must pass a URI with a scheme; a null scheme throws NullPointerException here.
	 */
	public static boolean isValidHttpUri(URI uri) {
		return HTTP_PROTOCOLS.contains(uri.getScheme().toLowerCase());
	}

	public static URLConnection createSecureUrlConnection(URL url) throws IOException {
		URLConnection urlConnection = url.openConnection();

		// Redirects are turned off only for this connection, so a 3xx response comes back
		// unfollowed. Non-HTTP connections such as file are returned unchanged.
		if (urlConnection instanceof HttpURLConnection) {
			((HttpURLConnection) urlConnection).setInstanceFollowRedirects(false);
		}

		return urlConnection;
	}

	public static InputStream getSecureUrlInputStream(URL url) throws IOException {
		return createSecureUrlConnection(url).getInputStream();
	}

}
