/*
 * Embeds a Jetty server that binds to localhost, mounts a websocket endpoint and, when available,
 * static viewer files, and starts inside the constructor. Every websocket connection gets its own
 * ServerComms. All of them share one ApiContext, the ViewModelManager singleton and one
 * CommandHub, each given this server as its lifecycle. After start, the constructor reads the real
 * port back from the connector, and getPort reports that value. stop and isStopped delegate to
 * Jetty, with stop moving off the server's own threads.
 */
package com.miretra.assemblies.server.jetty;

import com.brivimex.api.ApiContext;
import com.brivimex.api.ServerLifecycle;
import com.brivimex.api.build.ViewModelManager;
import com.brivimex.api.responders.CommandHub;
import com.miretra.assemblies.server.websockets.comms.ServerComms;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.commandLine.CommandLineException;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * The local command server: answers the websocket commands of the viewer and the IDE plug-ins at
 * /controller (one ServerComms per connection, all sharing the server's models and its hub of open
 * connections) and serves the web viewer at /d3-lsm-view when its files are on the classpath.
 * It listens on the loopback interface only and starts in the constructor; port 0 picks a free
 * port.
 */
public class S101Server implements ServerLifecycle {

	public static final String CONTROLLER_PATH = "/controller";
	public static final String VIEWER_PATH = "/d3-lsm-view";

	private final Server server;
	private final int port;

	public S101Server(int port, String libraryPath) throws CommandLineException {
		HeadwayLogger.info("Starting server on port " + port + "; native libraries from " + libraryPath);
		// Binding to "localhost" keeps the port unreachable from other machines.
		server = new Server(new InetSocketAddress("localhost", port));

		ViewModelManager models = ViewModelManager.getInstance();
		ApiContext api = new ApiContext(this, models);
		CommandHub hub = new CommandHub(this);

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(new ServletHolder(new WebSocketServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public void configure(WebSocketServletFactory factory) {
				// The creator runs once per upgrade request, so each connection has its own
				// ServerComms while api, models and hub are the shared instances captured above.
				factory.setCreator((request, response) -> new ServerComms(api, models, hub));
			}
		}), CONTROLLER_PATH);

		// Jetty returns null when the classpath holds no such resource, which turns the static
		// mount off.
		Resource viewer = Resource.newClassPathResource(VIEWER_PATH);
		if (viewer != null) {
			ServletHolder files = new ServletHolder("viewer", DefaultServlet.class);
			files.setInitParameter("resourceBase", viewer.toString());
			// With pathInfoOnly, a request for /d3-lsm-view/index.html looks up index.html under
			// the resource base instead of the full request path.
			files.setInitParameter("pathInfoOnly", "true");
			context.addServlet(files, VIEWER_PATH + "/*");
		} else {
			HeadwayLogger.warning("No web viewer files found; " + VIEWER_PATH + " is not served.");
		}

		server.setHandler(context);
		try {
			server.start();
		} catch (Exception e) {
			// Any start failure, such as the port already being taken, surfaces as an unchecked
			// exception with the port in its message.
			throw new IllegalStateException("Cannot start the server on port " + port, e);
		}
		// Read after start so that a requested port of 0 reports the port the system picked. The
		// field holds that value, not the requested one.
		this.port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HeadwayLogger.info("Server listening on port " + this.port);
	}

	/**
	 * Starts the server the way the standalone control panel does: on port 57777 (or the port
	 * given), with the native libraries of java.library.path; it runs until stopped.
	 */
	public static void main(String[] args) throws Exception {
		// A non-numeric first argument fails with NumberFormatException before anything starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 57777;
		new S101Server(port, System.getProperty("java.library.path"));
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public boolean isStopped() {
		return server.isStopped();
	}

	/**
	 * Stops the server. Asked from one of the server's own threads (a command, the stop after the
	 * last client left), the stop runs on a thread of its own and this returns at once: the
	 * stopping pool waits for its threads to end, the asking one included.
	 */
	@Override
	public void stop() throws Exception {
		// Pool threads are named after the pool followed by "-", so this name test tells whether
		// the caller is one of the server's own workers.
		if (server.getThreadPool() instanceof QueuedThreadPool && Thread.currentThread().getName()
				.startsWith(((QueuedThreadPool) server.getThreadPool()).getName() + "-")) {
			new Thread(() -> {
				try {
					server.stop();
				} catch (Exception e) {
					HeadwayLogger.logStackTrace(e);
				}
			}, "S101Server stop").start();
			return;
		}
		// From any other thread the stop is synchronous and returns once Jetty has stopped.
		server.stop();
	}
}
