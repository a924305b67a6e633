/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library and refuses every licence; the
 * proxy look-up below needs no licence and works.
 */
package com.mibefen.nalplibrary;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Proxy look-up under short names, for connections the program makes itself (publishing to a
 * web repository, checking for updates). See ProxyResolver.
 */
public class c {

	/** One way to connect: field a is the proxy host, b its port; both null when direct. */
	public static class a {
		public final String a;
		public final String b;
		final ProxyResolver.ProxyEntry entry;

		a(ProxyResolver.ProxyEntry entry) {
			this.entry = entry;
			this.a = entry.host;
			this.b = entry.port;
		}

		/** True when this is a direct connection. */
		public boolean a() {
			return entry.isDirect();
		}

		@Override
		public String toString() {
			return entry.toString();
		}
	}

	/**
	 * The candidate connections, ending with the direct one. The settings may be null when no
	 * licence client was made.
	 */
	public static List<a> a(com.mibefen.nalplibrary.a settings) {
		List<a> result = new ArrayList<a>();
		for (ProxyResolver.ProxyEntry entry : ProxyResolver.getProxyCandidates(settings != null ? settings.settings : null))
			result.add(new a(entry));
		return result;
	}

	/** True when the URL's host must be reached without a proxy. */
	public static boolean a(String url) {
		return ProxyResolver.isNonProxyHost(url);
	}

	/**
	 * Opens the URL through the first candidate that answers; a host that bypasses proxies is
	 * only tried direct. The last failure is thrown when none answers.
	 */
	public static InputStream a(com.mibefen.nalplibrary.a settings, String url, boolean useCaches) throws IOException {
		boolean nonProxy = a(url);
		IOException failure = null;
		for (a candidate : a(settings)) {
			if (nonProxy && !candidate.a())
				continue;
			try {
				URLConnection connection;
				if (candidate.a()) {
					connection = new URL(url).openConnection(Proxy.NO_PROXY);
				}
				else {
					int port = candidate.b != null ? Integer.parseInt(candidate.b) : 80;
					connection = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(candidate.a, port)));
					if (candidate.entry.user != null) {
						String credentials = candidate.entry.user + ":" + (candidate.entry.password != null ? candidate.entry.password : "");
						connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
					}
				}
				connection.setUseCaches(useCaches);
				return connection.getInputStream();
			} catch (IOException e) {
				LoggerWrapper.info("Connection to " + url + " through " + candidate + " failed: " + e.getMessage());
				failure = e;
			} catch (NumberFormatException e) {
				failure = new IOException("Bad proxy port " + candidate.b, e);
			}
		}
		throw failure != null ? failure : new IOException("No way to connect to " + url);
	}
}
