/*
 * Serves a repository over HTTP: reads open a GET stream for a path resolved against the base URL,
 * and writes return a stream whose body is sent with PUT and whose status is checked on close.
 */
package com.miretra.seaview;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A web repository: the same files as a local folder repository (repository.xml, the depots and
 * their snapshots), read with HTTP GET and written with HTTP PUT below the repository URL.
 */
public class RemoteRepository extends Repository {

	private final URL url;

	public RemoteRepository(ModelContext context, URL url) {
		super(context);
		String s = url.toString();
		try {
			// A trailing slash makes relative paths resolve below the base; without it, "depot/x"
			// against a base ending in "/repo" would replace "repo" instead of being placed under
			// it.
			this.url = s.endsWith("/") ? url : new URL(s + "/");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// refresh runs last, after url is assigned, so any stream it opens resolves against the
		// final base.
		refresh();
	}

	@Override
	public URL getURL() {
		return url;
	}

	@Override
	protected InputStream openRepositoryStream(String relPath, boolean thisIsOptional) {
		try {
			URLConnection c = new URL(url, relPath).openConnection();
			if (c instanceof HttpURLConnection) {
				// Asking for the response code sends the request. A 404 gives null for an optional
				// file; otherwise the FileNotFoundException thrown here is caught below and
				// rethrown as UncheckedIOException.
				int code = ((HttpURLConnection) c).getResponseCode();
				if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					if (thisIsOptional) {
						return null;
					}
					throw new FileNotFoundException(new URL(url, relPath).toString());
				}
			}
			return c.getInputStream();
		} catch (FileNotFoundException e) {
			if (thisIsOptional) {
				return null;
			}
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected OutputStream createRepositoryStream(String relPath) {
		try {
			final HttpURLConnection c = (HttpURLConnection) new URL(url, relPath).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("PUT");
			final OutputStream out = c.getOutputStream();
			return new java.io.FilterOutputStream(out) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					// The status is read only after the body is closed, so a refused upload,
					// meaning any code of 300 or more, surfaces as an IOException from close.
					super.close();
					int code = c.getResponseCode();
					if (code >= 300) {
						throw new IOException("Repository refused " + relPath + ": HTTP " + code);
					}
				}
			};
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassCastException e) {
			throw new IllegalStateException("Not a web repository: " + url, e);
		}
	}
}
