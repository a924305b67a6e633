/*
 * Base of the view command handlers: subclasses say which command names they take and execute them
 * against a ViewContext. renderView writes a single JSON object to a string with the keys
 * settings, selection, exposed and focus, in that order, read from the context's ViewGraph. It
 * then adds the structure's node tree through the static writeNode of the other ViewHandler class.
 */
package com.brivimex.api.viewhandlers;

import java.io.StringWriter;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.responses.Response;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Handles one kind of view command on the viewer's view, and renders that view as JSON: the
 * request settings, the selected, exposed and focused nodes, and the item tree from the root down
 * through the expanded items.
 */
public abstract class ViewHandler {

	/**
	 * Whether this handler carries out the command of the given name.
	 */
	public abstract boolean handles(String cmd);

	public abstract Response execute(ServerCommand cmd, Map<String, String> request, ViewContext application);

	protected String renderView(ViewContext application, Map<String, String> request) {
		ViewGraph graph = application.getGraph();
		StringWriter out = new StringWriter();
		JsonGenerator json = Json.createGenerator(out);
		json.writeStartObject();
		json.writeStartObject("settings");
		// A null request writes an empty settings object, and each value passes through
		// String.valueOf, so a null value is written as "null".
		if (request != null)
			for (Map.Entry<String, String> e : request.entrySet())
				json.write(e.getKey(), String.valueOf(e.getValue()));
		json.writeEnd();
		json.writeStartArray("selection");
		// Selection and exposed are written as node ids, so all three arrays hold ids.
		for (HiViewObject node : graph.getSelection())
			json.write(node.getId());
		json.writeEnd();
		json.writeStartArray("exposed");
		for (HiViewObject node : graph.getExposed())
			json.write(node.getId());
		json.writeEnd();
		json.writeStartArray("focus");
		for (Long id : graph.getFocus())
			json.write(id);
		json.writeEnd();
		// Without a structure, the object ends after focus and has no node tree.
		if (graph.getStructure() != null)
			com.brivimex.api.handlers.ViewHandler.writeNode(json, graph.getStructure());
		json.writeEnd();
		// Closing the generator flushes it into the StringWriter before the text is read.
		json.close();
		return out.toString();
	}
}
