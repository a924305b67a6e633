/*
 * Base class for view commands. Subclasses choose commands with handles and carry them out with
 * perform; they use renderView to build the JSON answer, writeNode for a subtree and
 * findNodeByName to resolve names. The rendering walks the editor's hierarchy from the root and
 * descends only into nodes that are expanded.
 */
package com.brivimex.api.handlers;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.results.CommandResult;
import com.miretra.foundation.editor.HiviewEditorInt;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ImageRequest;

import java.io.StringWriter;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

/**
 * Handles one kind of view command on the view of a {@link ViewContext}, and renders that view
 * as JSON for the viewer: the selection, and the item tree from the root down through the
 * expanded items.
 */
public abstract class ViewHandler {

	/**
	 * Whether this handler carries out the command of the given name.
	 */
	public abstract boolean handles(String command);

	public abstract CommandResult perform(ServerCommand command, Map<String, String> getparams, ViewContext context);

	/**
	 * The view of the context as JSON, with the request parameters it was asked with.
	 */
	protected String renderView(ViewContext context, Map<String, String> getparams) {
		// Writes one JSON object: snapshot, version, a settings object of the request parameters
		// and a selection array of ids. The root node's fields follow at the top level, not
		// nested. For example:
		// {"snapshot":..,"version":..,"settings":{},"selection":[4],"id":..,"name":..,"children":[...]}.
		HiviewEditorInt editor = context.getModel();
		StringWriter out = new StringWriter();
		JsonGenerator json = Json.createGenerator(out);
		json.writeStartObject();
		json.write("snapshot", context.getSnapshotId());
		json.write("version", context.getVersion());
		json.writeStartObject("settings");
		// A null map gives an empty settings object. String.valueOf turns a null value into the
		// text "null".
		if (getparams != null)
			for (Map.Entry<String, String> e : getparams.entrySet())
				json.write(e.getKey(), String.valueOf(e.getValue()));
		json.writeEnd();
		json.writeStartArray("selection");
		Long[] selection = editor.getSelection();
		// A null selection gives an empty array; null ids inside it are skipped.
		if (selection != null)
			for (Long id : selection)
				if (id != null)
					json.write(id);
		json.writeEnd();
		// With no hierarchy or no context, no node fields are written and the object ends after
		// selection.
		if (editor.getHierarchy() != null && editor.getHierarchy().context != null)
			writeNode(json, editor.getHierarchy().context.root);
		json.writeEnd();
		json.close();
		return out.toString();
	}

	/**
	 * Writes the node's fields, and its children's when it is the root or expanded, as the viewer
	 * reads a view's item tree.
	 */
	public static void writeNode(JsonGenerator json, HiViewObject node) {
		// Writes fields into the object that is already open; the caller opens it and closes it.
		json.write("id", node.getId());
		json.write("name", node.getName(true));
		json.write("type", String.valueOf(node.getKind()));
		json.write("leafNode", node.getChildCount() == 0);
		// The root always counts as open. For example, a collapsed package with 3 children gets
		// leafNode false and expanded false, and no children array.
		boolean open = node.isRoot() || node.isExpanded();
		json.write("expanded", open);
		if (!open || node.getChildCount() == 0)
			return;
		json.writeStartArray("children");
		// Recurses once per level of expanded nodes, so the nesting depth follows the depth of the
		// open tree.
		for (HiViewObject child : node.getChildren()) {
			json.writeStartObject();
			writeNode(json, child);
			json.writeEnd();
		}
		json.writeEnd();
	}

	/**
	 * The node the context finds under the given name, or null.
	 */
	protected HiNode findNodeByName(ViewContext context, String name) {
		// Both a failed lookup and a missing node give null.
		ImageRequest.Lookup lookup = context.findNode(name);
		return lookup != null ? lookup.node : null;
	}
}
