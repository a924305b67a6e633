package com.brivimex.api.handlers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.layering.runtime.ProxyNode;
import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.commands.GetChildrenCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.results.CommandResult;
import com.brivimex.api.results.ErrorResult;
import com.brivimex.api.results.ViewResult;

import java.io.StringWriter;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

/**
 * Handler for 'get-children'.
 * Purely a server request without reference to the client view.
 * 
 */

public class GetChildrenHandler extends ViewHandler {

	public static String commandName = "get-children";

	@Override
	public boolean handles(String command) {
		return commandName.equals(command);
	}

	@Override
	public CommandResult perform(ServerCommand command, Map<String, String> getparams, ViewContext context) {

		GetChildrenCommand getChildrenCommand = (GetChildrenCommand) command;

		HiNode parent;

		// Any id other than "root" must parse as a long index, and depth must parse as an int.
		// Otherwise NumberFormatException is thrown.
		if (getChildrenCommand.getId().equals("root")) {
			parent = context.getModel().getViewModel().getRoot();
			return serializeNode(parent, Integer.parseInt(getChildrenCommand.getDepth()));
		} else {
			parent = context.getModel().getViewModel().findByIndex(Long.parseLong(getChildrenCommand.getId()), false);
			if (parent != null) {
				return serializeNode(parent, Integer.parseInt(getChildrenCommand.getDepth()));
			} else {
				// Requested node is not in the current view
				HeadwayLogger.info(" No node found for id: " + getChildrenCommand.getId());
				return new ErrorResult("No node found.");
			}
		}
	}

	/**
	 * Serializes the node.
	 * No operation pipeline involved, simple node serialization.
	 * 
	 * @param node
	 *            - the node to serialize
	 * @param depth
	 *            - the depth of children to serialize
	 * @return the Result of serialization.
	 */

	private ViewResult serializeNode(HiNode node, int depth) {
		// The streaming output is parsed again with Gson only to pretty-print it.
		StringWriter writer = new StringWriter();
		JsonGenerator jSONWriter = Json.createGenerator(writer);
		writeNode(jSONWriter, node, 0, depth);
		jSONWriter.close();
		String serialized = writer.toString();
		JsonParser parser = new JsonParser();

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JsonElement e = parser.parse(serialized);
		serialized = gson.toJson(e);
		return new ViewResult(serialized);
	}

	private void writeNode(JsonGenerator jSONWriter,
			HiNode node, int currentDepth, int maxDepth) {

		// A proxy with a target is written as that target. Without a target, the proxy itself is
		// written.
		if (node instanceof ProxyNode) {
			// proxy node, write the proxied node if there is one
			HiNode proxynode = ((ProxyNode) node).getTarget();
			if (proxynode != null) {
				node = proxynode;
			}
		}

		jSONWriter.writeStartObject();

		node.writeId(jSONWriter);
		node.writePattern(jSONWriter, "pattern");
		node.writeDisplayName(jSONWriter, "displayName");
		node.writeProperties(jSONWriter);

		// Example: maxDepth 0 writes no children array; 1 writes children without their own
		// arrays; -1 writes the whole subtree. Other negatives write no children.
		if (currentDepth < maxDepth || maxDepth == -1 /* No depth specified */) {
			jSONWriter.writeStartArray("children");
			for( HiNode child : node.getChildren()) {
				writeNode(jSONWriter, child, currentDepth + 1, maxDepth);
			}
			jSONWriter.writeEnd();
		}
		jSONWriter.writeEnd();
	}

}
