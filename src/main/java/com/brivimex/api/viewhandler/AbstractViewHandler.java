/*
 * Serializes a view context's current layered view into one JSON object string, and declares the
 * dispatch contract that concrete handlers implement: handles selects a handler by command name
 * and perform builds its response. toJson2 and toJsonFor both delegate to writeJson. writeJson
 * first writes the header fields: version, view and domain ids, hierarchy mode, partition,
 * grouping and settings. Only when the model has a root does it go on to write the parent layer or
 * the root node, the visible layers and the view-node wiring. Everything goes into a StringWriter,
 * whose text is returned after the outer object is closed.
 */
package com.brivimex.api.viewhandler;

import com.miretra.foundation.hiView.HierarchyView;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerSet;
import com.miretra.foundation.layering.runtime.RuntimeSettings;
import com.miretra.util.Constants;
import com.miretra.util.json.JsonUtilities;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.responses.Response;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

/**
 * Shared base class for view handlers that write the current view as JSON.
 */
public abstract class AbstractViewHandler {

	/**
	 * Scans only the direct layers of the set, not nested ones; the first layer with a matching id
	 * wins, and null is returned when none matches.
	 */
	public Layer findChildById(LayerSet parent, long childId) {
		for (Layer c : parent.getLayers()) {
			if (c.getId() == childId)
				return c;
		}
		return null;
	}

	public abstract boolean handles(String commandName);

	public abstract Response perform(ServerCommand command, Map<String, String> settings, ViewContext context);

	/**
	 * Written as the "version" field of every document produced by writeJson.
	 */
	private static String VERSION = "2.0";

	/**
	 * A null parent makes writeJson describe the model root, the view's own layer set supplies the
	 * visible layers, and null is handed on as the expanded-layer list.
	 */
	public String toJson2(ViewContext c, Map<String, String> settings) {
		return toJsonFor(c, null, c.getView().getLayerSet(), settings, null);
	}

	public String toJsonFor(final ViewContext currentView, Layer parent, LayerSet vin, Map<String, String> settings, List<Layer> expLayers) {
		return writeJson(currentView, parent, vin, settings, expLayers);
	}

	public String writeJson(final ViewContext currentView, Layer parent, LayerSet vin, Map<String, String> settings, List<Layer> expLayers) {
		// Pushed here and popped just before the outer object is closed, so the timing covers
		// every field but not closing the generator.
		Constants.pushBenchmark("AbstractViewHandler.toJsonStream()");
		currentView.getHierarchy();

		boolean isPackageMode = false;
		StringWriter jsonStringWriter = new StringWriter();
		JsonGenerator json = Json.createGenerator(jsonStringWriter);

		json.writeStartObject();

		// Version
		json.write("version", VERSION);

		json.write("vid", currentView.getViewId());

		// Remember the domain
		json.write("did", currentView.getDomainId());

		// figure out whether we are currently in classMode or packageMode
		if (currentView.getView().getTree() != null && currentView.getView().getTree().configuration instanceof RuntimeSettings) {
			if (((RuntimeSettings) currentView.getView().getTree().configuration).packageMode) {
				isPackageMode = true;
			}
		} else {
			// if there is no definition at that point for the isPackageMode we
			// use what ever is set in the partition - as default
			if (!currentView.getView().getPartitionSettings().classMode) {
				// Example: with no RuntimeSettings tree and partition classMode false, "hierarchy"
				// is written as "package"; classMode true leaves it "class".
				isPackageMode = true;
			}
		}

		// write the mode
		json.write("hierarchy", isPackageMode ? "package" : "class");
		json.write("partition", currentView.getView().getPartition().getName());
		json.write("grouping", currentView.getView().getGrouping());

		// remember the settings
		json.writeStartArray("settings");
		// The map is streamed as elements of the "settings" array opened just above, and the
		// following writeEnd closes that array, so these calls must stay together.
		JsonUtilities.mapToJsonStream(settings, json);
		json.writeEnd();

		// Any model?

		if (currentView.getModelProvider().getModel() != null && currentView.getModelProvider().getModel().getRoot() != null) {

			// Attribute details always come from the view's own layer set, even when a different
			// set is passed as vin, and are shared by every writer below.
			Map adetails = currentView.getView().getLayerSet().getAttributeDetails();
			// With a parent layer, "parent" names its parent layer (an empty string when that has
			// no name) or else the parent of the node the layer maps to; when neither exists, no
			// "parent" field is written.
			if (parent != null) {
				if (parent.getParentLayer() != null) {
					if (parent.getParentLayer().getName() != null)
						json.write("parent", parent.getParentLayer().getName());
					else {
						json.write("parent", "");
					}
				} else if (parent.getMapping() != null && parent.getMapping().getNode() != null && parent.getMapping().getNode().getParent() != null)
					json.write("parent", parent.getMapping().getNode().getParent().getName(true));

				json.write("separator", currentView.getModelProvider().getModel().hierarchy.getSeparator() + "");
				// The parent layer writes its own fields into the same open object.
				parent.writeJson(json, adetails, false);

			} else {
				Node root = currentView.getModelProvider().getModel().getRoot();
				json.write("separator", currentView.getModelProvider().getModel().hierarchy.getSeparator() + "");
				// Without a parent, the model root's fields are written instead; this branch calls
				// vin.getChildCount, so vin must be non-null here, and "leafNode" is true when vin
				// has no children.
				json.write("id", root.getId());
				json.write("name", root.getName(true));
				json.write("type", root.getType());
				json.write("size", root.getSize());
				json.write("leafNode", vin.getChildCount() == 0);
			}

			// write the visible layers
			if (vin != null && vin.getChildCount() > 0) {
				// Layers are written only when vin has children; expLayers is passed straight to
				// the layer set's writer.
				vin.writeJson(json, adetails, expLayers);
			}

			// We need to wire the LayerView nodes to the logical nodes in this
			// model..
			final HierarchyView view = currentView.getModelProvider().getModel().hierarchy.getView();
			// Uses the view's layer set, not vin, to link view nodes to the model's hierarchy
			// view, with the mode chosen above.
			currentView.getView().getLayerSet().writeViewNodes(view, json, isPackageMode, adetails);
		}

		Constants.popBenchmark("AbstractViewHandler.toJsonStream()");

		// Closes the top-level object opened at the start; the generator is closed before the
		// writer's text is read.
		json.writeEnd(); // end of all

		json.close();

		return jsonStringWriter.toString();
	}

}
