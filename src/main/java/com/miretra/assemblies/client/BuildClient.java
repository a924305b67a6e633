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

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
	private final Map<String, List> preferences = new HashMap<>();
	private WebSocketClient client;
	private Session session;

	public BuildClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * The display options (attribute and value pairs, in that order) of the named view; they are
	 * kept for this client. Persisting them is left to the caller.
	 */
	public void setPreferences(String view, List options, boolean persist) {
		preferences.put(view, options);
		HeadwayLogger.info("Preferences of " + view + (persist ? " (persisted)" : "") + ": " + options);
	}

	/**
	 * Builds the helper's project ("clean" rebuilds the loaded one) and returns the result.
	 */
	public synchronized BuildResult build(ClientHelper helper, String buildType, boolean synchronous, boolean calculateIssues)
			throws Exception {
		BuildCommand command = new BuildCommand();
		if (!"clean".equals(buildType))
			command.setHspFile(helper.getProjectFilePath());
		command.setParsingType(buildType);
		command.setSynchronous(synchronous);
		command.setCalculateIssues(calculateIssues);
		JsonObject reply = request(gson.toJson(command), "build");
		return gson.fromJson(reply, BuildResponse.class).getBuildResult();
	}

	/**
	 * The current state of a build.
	 */
	public synchronized BuildResult getBuildResult(int bid) throws Exception {
		CollectBuildCommand command = new CollectBuildCommand();
		command.setBid(bid);
		return gson.fromJson(request(gson.toJson(command), null), BuildResult.class);
	}

	/**
	 * Sends the command and waits for its reply: the first message answering the command (by
	 * "cmdResponseFor" when given), skipping the user messages the server broadcasts meanwhile.
	 */
	private JsonObject request(String json, String responseFor) throws Exception {
		connect();
		replies.clear();
		session.getRemote().sendString(json);
		while (true) {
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
			if (responseFor == null || (reply.has("cmdResponseFor") && responseFor.equals(reply.get("cmdResponseFor").getAsString())))
				return reply;
		}
	}

	private void connect() throws Exception {
		if (session != null && session.isOpen())
			return;
		if (client == null) {
			client = new WebSocketClient();
			client.start();
		}
		URI uri = new URI(baseUrl.replaceFirst("^http", "ws") + "/controller");
		session = client.connect(new Listener(), uri).get(30, TimeUnit.SECONDS);
	}

	/**
	 * Queues the text messages of the connection.
	 */
	@WebSocket(maxTextMessageSize = 100 * 1000000)
	public class Listener {

		@OnWebSocketMessage
		public void onMessage(String message) {
			replies.add(message);
		}
	}
}
