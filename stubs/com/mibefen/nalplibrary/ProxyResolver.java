/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library and refuses every licence.
 */
package com.mibefen.nalplibrary;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the ways to reach a server: the proxy stored in the licence settings, the proxy named by
 * the system properties, and a direct connection, in that order.
 */
public class ProxyResolver {

	/** One way to connect: through a proxy host and port, or direct when there is no host. */
	public static class ProxyEntry {
		public final String host;
		public final String port;
		public final String user;
		public final String password;

		public ProxyEntry(String host, String port, String user, String password) {
			this.host = blankToNull(host);
			this.port = blankToNull(port);
			this.user = blankToNull(user);
			this.password = blankToNull(password);
		}

		public boolean isDirect() {
			return host == null;
		}

		boolean sameRoute(ProxyEntry other) {
			return isDirect() ? other.isDirect() : host.equals(other.host) && String.valueOf(port).equals(String.valueOf(other.port));
		}

		/** The password is never shown. */
		@Override
		public String toString() {
			return isDirect() ? "DIRECT" : "PROXY " + host + ":" + port + (user != null ? " (user " + user + ")" : "");
		}
	}

	/**
	 * The proxy stored in the settings, or a direct entry when none is stored.
	 */
	public static ProxyEntry getConfiguredProxy(LicenseProperties settings) {
		if (settings == null)
			return new ProxyEntry(null, null, null, null);
		return new ProxyEntry(settings.get("http.proxyHost"), settings.get("http.proxyPort"),
				settings.get("http.proxyUser"), settings.get("http.proxyPassword"));
	}

	/**
	 * The stored proxy, the system-property proxies (https, then http) and direct, without
	 * repeats. The list always ends with the direct entry. The settings may be null.
	 */
	public static List<ProxyEntry> getProxyCandidates(LicenseProperties settings) {
		List<ProxyEntry> candidates = new ArrayList<ProxyEntry>();
		add(candidates, getConfiguredProxy(settings));
		add(candidates, new ProxyEntry(System.getProperty("https.proxyHost"), System.getProperty("https.proxyPort"),
				System.getProperty("https.proxyUser"), System.getProperty("https.proxyPassword")));
		add(candidates, new ProxyEntry(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort"),
				System.getProperty("http.proxyUser"), System.getProperty("http.proxyPassword")));
		candidates.add(new ProxyEntry(null, null, null, null));
		return candidates;
	}

	private static void add(List<ProxyEntry> candidates, ProxyEntry entry) {
		if (entry.isDirect())
			return;
		for (ProxyEntry present : candidates) {
			if (present.sameRoute(entry))
				return;
		}
		candidates.add(entry);
	}

	/**
	 * True when the host of the URL matches the system property http.nonProxyHosts, a list of
	 * host patterns separated by '|' in which '*' stands for any text.
	 */
	public static boolean isNonProxyHost(String url) {
		String patterns = System.getProperty("http.nonProxyHosts");
		if (patterns == null || patterns.trim().length() == 0 || url == null)
			return false;
		String host;
		try {
			host = URI.create(url.trim()).getHost();
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (host == null)
			return false;
		for (String pattern : patterns.split("\\|")) {
			pattern = pattern.trim().toLowerCase();
			if (pattern.length() > 0 && host.toLowerCase().matches(toRegex(pattern)))
				return true;
		}
		return false;
	}

	private static String toRegex(String pattern) {
		StringBuilder regex = new StringBuilder();
		String[] parts = pattern.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				regex.append(".*");
			regex.append(java.util.regex.Pattern.quote(parts[i]));
		}
		return regex.toString();
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}
}
