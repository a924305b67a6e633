/*
 * Both tests put a few minimal units into a graph, hang one EntityNode per unit under the root,
 * fold the units into package folders, and wrap the hierarchy in a ViewContext for the handler.
 * The handler runs a FindByRealNameCommand for p.A, and its JSON reply is parsed: layers lists the
 * levelized packages from top to bottom, and viewNodes gives each node's name and focus flag. The
 * second test hides q first, to show that a hidden package drops out of the layers.
 */
package com.brivimex.api.viewhandler;

import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.response.JsonResponse;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.util.HashMap;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server's findByRealName job on a small model (p.A uses q.C; p.B): the class asked for is
 * exposed and focused, and the view comes back levelized, the package using the other one on top.
 */
class FindByRealNameViewHandlerTest {

	private static XbElement unit(final String qualifiedName) {
		return new XbElement() {
			public String getName() {
				return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
			}

			public String getQualifiedName() {
				return qualifiedName;
			}

			public boolean isModified() {
				return false;
			}

			public boolean isRemoved() {
				return false;
			}

			public Object getKey() {
				return qualifiedName;
			}
		};
	}

	@Test
	void exposesAndFocusesTheNamedClassInTheLevelizedView() {
		Graph graph = new Graph();
		// addNode returns the key, which is kept here to attach the edge from A to C.
		NodeKey a = graph.addNode(unit("p.A"));
		graph.addNode(unit("p.B"));
		NodeKey c = graph.addNode(unit("q.C"));
		// The attached edge makes p.A depend on q.C, which puts p above q once the view is
		// levelized.
		new Edge(a, c).attach();
		HiViewContext model = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (Object key : graph.getNodes())
			model.root.addChild(new EntityNode((NodeKey) key));
		new FolderBuilder(new DefaultNameStrategy(), null).build(model);
		// The model supplier makes a new Model from the hierarchy on each call. The partition all
		// and the last argument none are passed as they stand.
		ViewContext view = new ViewContext("v1", "d1", () -> new ViewContext.Model(model.getHierarchy()),
				new ViewContext.Partition("all", true), "none");

		FindByRealNameCommand command = new FindByRealNameCommand();
		command.setSourceNames(new String[] { "p.A" });
		// Asks the view to focus on the class that is found.
		command.setFocusOnTarget(true);
		JsonResponse response = (JsonResponse) new FindByRealNameViewHandler().perform(command, new HashMap<>(), view);

		// Finding the class gives no warning.
		assertNull(response.warning);
		JsonObject json = Json.createReader(new StringReader(response.json)).readObject();
		assertEquals("class", json.getString("hierarchy"));
		JsonArray layers = json.getJsonArray("layers");
		// There are two layers, p over q, because A in p uses C in q; p.B adds no edge.
		assertEquals(2, layers.size());
		JsonObject top = layers.getJsonObject(0).getJsonArray("nodes").getJsonObject(0);
		assertEquals("p", top.getString("name"));
		assertEquals("q", layers.getJsonObject(1).getJsonArray("nodes").getJsonObject(0).getString("name"));
		// p, A's package, is opened to expose A.
		assertTrue(top.getBoolean("expanded"));
		boolean focused = false;
		// Any node named A with focus true passes, and |= keeps the flag once it is found.
		for (JsonObject node : json.getJsonArray("viewNodes").getValuesAs(JsonObject.class))
			focused |= node.getString("name").equals("A") && node.getBoolean("focus");
		assertTrue(focused);
	}

	/** A package used by a shown one but hidden itself is left out of the levelized view. */
	@Test
	void aHiddenUsedPackageIsLeftOutOfTheLayers() {
		Graph graph = new Graph();
		new Edge(graph.addNode(unit("p.A")), graph.addNode(unit("q.C"))).attach();
		HiViewContext model = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (Object key : graph.getNodes())
			model.root.addChild(new EntityNode((NodeKey) key));
		new FolderBuilder(new DefaultNameStrategy(), null).build(model);
		// find locates the q folder by name, and hiding it leaves p as the only shown package.
		model.find("q", null, 0).node.setHidden(true);
		ViewContext view = new ViewContext("v1", "d1", () -> new ViewContext.Model(model.getHierarchy()),
				new ViewContext.Partition("all", true), "none");

		FindByRealNameCommand command = new FindByRealNameCommand();
		command.setSourceNames(new String[] { "p.A" });
		// No focus is asked for this time; the test checks only the layers.
		JsonResponse response = (JsonResponse) new FindByRealNameViewHandler().perform(command, new HashMap<>(), view);

		JsonArray layers = Json.createReader(new StringReader(response.json)).readObject().getJsonArray("layers");
		// Only p is left: q is used by p.A but is hidden.
		assertEquals(1, layers.size());
		assertEquals("p", layers.getJsonObject(0).getJsonArray("nodes").getJsonObject(0).getString("name"));
	}
}
