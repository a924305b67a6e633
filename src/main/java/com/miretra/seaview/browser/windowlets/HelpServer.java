package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.FileResource;

public class HelpServer implements HelpResolver {

	Server server;
	private final URL baseUrl;

	private String address;
	private final String contextPath = "/help";

	private static HelpServer instance;

	private HelpServer(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * The first caller's baseUrl is kept for good, and start is not retried on later calls even if
	 * it failed.
	 */
	public static HelpServer getInstance(URL baseUrl) {
		if (instance == null) {
			instance = new HelpServer(baseUrl);
			instance.start();
		}

		return instance;
	}

	/**
	 * Starts a new jetty server on a random available local port serving the files
	 * under the <code>baseUrl</code>
	 * 
	 * @return <code>true</code> if the server is running
	 */
	protected boolean start() {

		// Check we havn't already initialised
		if (server != null) {
			return true;
		}

		// Nothing to start with
		if (baseUrl == null) {
			return false;
		}

		try {
			server = new Server();

			ServerConnector connector = new ServerConnector(server);

			connector.setHost("127.0.0.1");

			// determine an available port
			ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName(null));
			int port = s.getLocalPort();
			s.close();
			connector.setPort(port);

			server.addConnector(connector);

			// Setup handlers
			ResourceHandler rh0 = new ResourceHandler();
			// A request for the context root, such as /help/, is answered with Default.htm.
			rh0.setWelcomeFiles(new String[] { "Default.htm" });

			rh0.setBaseResource(new FileResource(baseUrl));
			HeadwayLogger.info("Base Resource = " + baseUrl.getFile());

			ContextHandler context0 = new ContextHandler();
			context0.setDisplayName(Branding.getBrand().getAppName() + " help");
			context0.setContextPath(contextPath);
			context0.setHandler(rh0);

			DefaultHandler dh = new DefaultHandler();
			dh.setServeIcon(false);

			// The help context handles paths under /help, and DefaultHandler follows it in the
			// list, with its icon serving turned off.
			HandlerList handlers = new HandlerList();
			handlers.setHandlers(new Handler[] { context0, dh });

			server.setHandler(handlers);

			server.start();

			address = connector.getHost() + ":" + connector.getPort();

			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * @return the base address of the served help
	 */
	public String getBaseUrl() {
		return "http://" + this.address + contextPath;
	}

	public URI getUri() {

		URI uri = null;
		try {
			// Returns null after printing the error if the built string is not a valid URI.
			uri = new URI(getBaseUrl());
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return uri;
	}

	public URI getHelpUri(String contextId) {
		URI uri = null;
		try {
			// Hyphens in the context id become underscores, so "file-open" yields
			// ".../help/#cshid=file_open"; a null contextId throws NullPointerException from
			// replace.
			uri = new URI(getBaseUrl() + "/#cshid=" + contextId.replace('-', '_'));
		}
		catch (URISyntaxException e) {
		}

		return uri;
	}
}
