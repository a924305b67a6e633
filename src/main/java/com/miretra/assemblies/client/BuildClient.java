/*
 * Sends build and build-status commands, serialized with Gson, over a websocket that opens on
 * first use, and waits for the matching reply. build and getBuildResult are synchronized and share
 * one reply queue: the Listener fills it from the socket thread and request drains it on the
 * caller's thread. connect reuses an open session and starts the WebSocketClient only once,
 * opening a new session after the old one closes.
 */
package com.miretra.assemblies.client;

import com.brivimex.api.commands.BuildCommand;
import com.brivimex.api.commands.CollectBuildCommand;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.responders.BuildResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ClientHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * Client of the command server (S101Server) at a base URL such as http://localhost:57777: runs
 * builds and fetches their results through the server's /controller websocket, one request at a
 * time. The connection opens on the first request.
 */
public class BuildClient {

	private final String baseUrl;
	private final Gson gson = new Gson();
	/**
	 * The socket thread adds to this queue and the requesting thread polls it; the blocking queue
	 * lets both use it without further locking.
	 */
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
	private WebSocketClient client;
	private Session session;

	public BuildClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * The display options (attribute and value pairs, in that order) of the named view. The server
	 * takes no preference command: its views set these list colours themselves when they are
	 * created, so the options are only logged here.
	 */
	public void setPreferences(String view, List options, boolean persist) {
		HeadwayLogger.info("Preferences of " + view + (persist ? " (to keep)" : "") + ": " + options);
	}

	/**
	 * Builds the helper's project ("clean" rebuilds the loaded one) and returns the result.
	 */
	public synchronized BuildResult build(ClientHelper helper, String buildType, boolean synchronous, boolean calculateIssues)
			throws InterruptedException {
		BuildCommand command = new BuildCommand();
		// A clean build sends no project file, so the helper is not read in that case.
		if (!"clean".equals(buildType)) {
			try {
				command.setHspFile(helper.getProjectFilePath());
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException("Bad project path: " + e.getMessage(), e);
			}
		}
		command.setParsingType(buildType);
		command.setSynchronous(synchronous);
		command.setCalculateIssues(calculateIssues);
		JsonObject reply = request(gson.toJson(command), "build");
		// The reply must carry cmdResponseFor "build", and its BuildResponse wraps the BuildResult
		// returned.
		return gson.fromJson(reply, BuildResponse.class).getBuildResult();
	}

	/**
	 * The current state of a build.
	 */
	public synchronized BuildResult getBuildResult(int bid) throws InterruptedException {
		CollectBuildCommand command = new CollectBuildCommand();
		command.setBid(bid);
		// With responseFor null, the first reply that is not a user message is parsed directly as
		// the BuildResult.
		return gson.fromJson(request(gson.toJson(command), null), BuildResult.class);
	}

	/**
	 * Sends the command and waits for its reply: the first message answering the command (by
	 * "cmdResponseFor" when given), skipping the user messages the server broadcasts meanwhile.
	 */
	private JsonObject request(String json, String responseFor) throws InterruptedException {
		connect();
		// Clearing before sending drops leftovers from an earlier request, so they cannot be taken
		// for this command's reply.
		replies.clear();
		try {
			session.getRemote().sendString(json);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		while (true) {
			// The one-second polls let the loop notice a closed session; while the session stays
			// open, the wait has no time limit.
			String message = replies.poll(1, TimeUnit.SECONDS);
			if (message == null) {
				if (!session.isOpen())
					throw new IllegalStateException("Connection to " + baseUrl + " closed");
				continue;
			}
			JsonObject reply = JsonParser.parseString(message).getAsJsonObject();
			if (reply.has("kind") && "userMessage".equals(reply.get("kind").getAsString())) {
				HeadwayLogger.info(reply.get("message").getAsString());
				continue;
			}
			// A reply naming another command, or carrying no cmdResponseFor while one is expected,
			// is dropped and the wait goes on.
			if (responseFor == null || (reply.has("cmdResponseFor") && responseFor.equals(reply.get("cmdResponseFor").getAsString())))
				return reply;
		}
	}

	private void connect() throws InterruptedException {
		if (session != null && session.isOpen())
			return;
		try {
			if (client == null) {
				client = new WebSocketClient();
				client.start();
			}
			URI uri = URI.create(baseUrl.replaceFirst("^http", "ws") + "/controller");
			// This waits up to 30 seconds for the handshake; a timeout or failure becomes
			// IllegalStateException, while an interruption is passed on unchanged.
			session = client.connect(new Listener(), uri).get(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot connect to " + baseUrl, e);
		}
	}

	/**
	 * Queues the text messages of the connection.
	 */
	@WebSocket(maxTextMessageSize = 100 * 1000000)
	public class Listener {

		/**
		 * Text messages up to the class limit of 100 * 1000000, that is 100,000,000 characters,
		 * are accepted.
		 */
		@OnWebSocketMessage
		public void onMessage(String message) {
			// The listener only queues messages; parsing and filtering by kind and cmdResponseFor
			// happen in request.
			replies.add(message);
		}
	}
}
