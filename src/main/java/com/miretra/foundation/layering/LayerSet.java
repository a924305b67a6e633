/*
 * Builds and writes the levelized layers of a hierarchy view. update clears everything, resets the
 * layer ids and calls levelize on the root; levelize sorts the visible children into layers and
 * recurses into each expanded node, storing that node's layers in the shared nested map. Within
 * one update, layer ids count from 1 in creation order, and all layers of a container are numbered
 * before the layers nested in them. The JSON writers then read layers and nested together with the
 * focus ids.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.stream.JsonGenerator;

import org.jdom.Element;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HierarchyView;

/**
 * The layers of a levelized view: the shown children of the view root, and of every expanded node
 * below it, put into layers by their dependencies. A node using no sibling lies in the bottom
 * layer, every other node one layer above the highest sibling it uses; siblings using each other
 * in a cycle share a layer. The layers are built again by {@link #update()} after the expanded
 * state of the view changes.
 */
public class LayerSet {

	/** A layer of the levelized view: the sibling nodes of one level. */
	private static class ViewLayer extends Layer {

		/**
		 * The nodes of this level, in the order of the container's children.
		 */
		private final List<HiViewObject> nodes = new ArrayList<HiViewObject>();
		/**
		 * The map shared by all layers of one set, from each expanded node to its layers.
		 */
		private final Map<HiViewObject, List<Layer>> nested;

		ViewLayer(long id, String name, int level, Layer parentLayer, HiViewObject container,
				Map<HiViewObject, List<Layer>> nested) {
			// Because it lies in no grid, this layer reports index -1 and writes its stored level.
			super(null);
			this.id = id;
			this.name = name;
			this.level = level;
			this.parentLayer = parentLayer;
			// The binding points at the container whose children the layer holds, and is labelled
			// with the layer's name.
			this.mapping = new CellBinding(container, container.getPath(), name);
			this.nested = nested;
		}

		@java.lang.Override
		protected List<HiViewObject> getLayerNodes() {
			return nodes;
		}

		@java.lang.Override
		protected List<Layer> getNestedLayers(HiViewObject node) {
			List<Layer> layers = nested.get(node);
			// A node with no nested layers gets a fresh empty list.
			return layers != null ? layers : new ArrayList<Layer>();
		}

		@java.lang.Override
		public int getNodeCount() {
			return nodes.size();
		}

		@java.lang.Override
		public Element toElement(int exportType) {
			Element e = new Element("layer");
			e.setAttribute("name", name);
			for (HiViewObject node : nodes)
				e.addContent(new Element("node").setAttribute("name", node.getName(true)));
			return e;
		}
	}

	private final HiViewObject root;
	private final List<Layer> layers = new ArrayList<Layer>();
	/**
	 * Keyed by identity, so two equal but distinct nodes keep separate entries.
	 */
	private final Map<HiViewObject, List<Layer>> nested = new IdentityHashMap<HiViewObject, List<Layer>>();
	/**
	 * Ids of focused nodes, kept in insertion order with repeats ignored.
	 */
	private final Set<Long> focus = new LinkedHashSet<Long>();
	private long nextId;

	public LayerSet(HiViewObject root) {
		this.root = root;
		// The layers are built during construction, so the view must already be ready.
		update();
	}

	/** The root of the view this set levelizes. */
	public HiViewObject getRoot() {
		return root;
	}

	/** The top layers: those of the root's children, highest level first. */
	public List<Layer> getLayers() {
		return layers;
	}

	public int getChildCount() {
		return layers.size();
	}

	/**
	 * The node attributes written with each node of a layer: attribute key to its label.
	 */
	public Map getAttributeDetails() {
		// A new map on each call, ordered the same as the keys that writeAttributes knows.
		Map<String, String> details = new LinkedHashMap<String, String>();
		details.put("type", "Type");
		details.put("size", "Size");
		details.put("expanded", "Expanded");
		details.put("leafNode", "Leaf");
		return details;
	}

	public void addFocus(long id) {
		focus.add(id);
	}

	public void clearFocus() {
		focus.clear();
	}

	/** Levelizes the view again from its current expanded state. */
	public void update() {
		layers.clear();
		nested.clear();
		// Ids restart at 1 on every rebuild, so an id from an earlier update may now point at
		// another layer.
		nextId = 1;
		layers.addAll(levelize(root, null));
	}

	/**
	 * Writes the top layers as the "layers" array. The layers in the list of expanded layers are
	 * written with their nested layers; without a list (null) every layer is.
	 */
	public void writeJson(JsonGenerator json, Map attributeDetails, List<Layer> expandedLayers) {
		json.writeStartArray("layers");
		for (Layer layer : layers) {
			json.writeStartObject();
			// When the list is null, every layer is written deep.
			layer.writeJson(json, attributeDetails, expandedLayers == null || expandedLayers.contains(layer));
			json.writeEnd();
		}
		json.writeEnd();
	}

	/**
	 * Writes every node placed in a layer, nested layers included, as the "viewNodes" array: its id,
	 * the id of its layer, its name (qualified in package mode), whether it is in focus, and the id
	 * of the node of that name in the model behind the hierarchy view.
	 */
	public void writeViewNodes(HierarchyView view, JsonGenerator json, boolean packageMode, Map attributeDetails) {
		HiViewContext model = view != null ? view.getContext() : null;
		json.writeStartArray("viewNodes");
		// Breadth first: the top layers come first, then nested layers in the order their nodes
		// are met.
		Deque<Layer> todo = new ArrayDeque<Layer>(layers);
		while (!todo.isEmpty()) {
			Layer layer = todo.poll();
			for (HiViewObject node : layer.getLayerNodes()) {
				json.writeStartObject();
				json.write("id", node.getId());
				json.write("layer", layer.getId());
				json.write("name", node.getName(packageMode));
				json.write("focus", focus.contains(node.getId()));
				if (model != null) {
					// The node is looked up in the view's model by its qualified name; only an
					// exact hit adds the model id.
					HiViewContext.FindResult found = model.find(node.getName(true), null, 0);
					if (found != null && found.exact && found.node != null)
						json.write("model", found.node.getId());
				}
				Layer.writeAttributes(json, node, attributeDetails);
				json.writeEnd();
				todo.addAll(layer.getNestedLayers(node));
			}
		}
		json.writeEnd();
	}

	private List<Layer> levelize(HiViewObject container, Layer parentLayer) {
		List<HiViewObject> nodes = new ArrayList<HiViewObject>();
		// Hidden children take no part, neither as nodes nor as used siblings.
		for (HiViewObject child : container.getChildren())
			if (!child.isHidden())
				nodes.add(child);
		Map<HiViewObject, Set<HiViewObject>> uses = new IdentityHashMap<HiViewObject, Set<HiViewObject>>();
		for (HiViewObject node : nodes) {
			Set<HiViewObject> used = new LinkedHashSet<HiViewObject>();
			List<HiViewObject> targets = new ArrayList<HiViewObject>();
			// Collects the node's dependency targets into targets. The list passed before it is a
			// fresh one that is never read afterwards.
			Dependency.edgesBetween(node, null, true, new ArrayList<HiViewObject>(), targets);
			for (HiViewObject target : targets) {
				HiViewObject sibling = siblingOf(container, target);
				// A target inside the node itself maps back to the node and is dropped, as are
				// targets outside the container.
				if (sibling != null && sibling != node && !sibling.isHidden())
					used.add(sibling);
			}
			uses.put(node, used);
		}
		Map<HiViewObject, Integer> levels = levels(nodes, uses);
		// With no visible children, max stays -1 and no layer is made.
		int max = -1;
		for (int l : levels.values())
			max = Math.max(max, l);
		List<Layer> result = new ArrayList<Layer>();
		// Highest level first. No layer is empty, since a node on level l uses one on level l - 1.
		for (int l = max; l >= 0; l--) {
			ViewLayer layer = new ViewLayer(nextId++, container.getName(true) + " layer " + l, l, parentLayer, container,
					nested);
			for (HiViewObject node : nodes)
				if (levels.get(node) == l)
					layer.nodes.add(node);
			result.add(layer);
		}
		// Nested levelizing runs only after every layer of this container has its id, so nested
		// ids are larger.
		for (Layer layer : result)
			for (HiViewObject node : layer.getLayerNodes())
				if (node.isExpanded() && node.getChildCount() > 0)
					nested.put(node, levelize(node, layer));
		return result;
	}

	/** The child of the container holding the node (the node itself when a child), or null. */
	private static HiViewObject siblingOf(HiViewObject container, HiViewObject node) {
		// Walks up through parents until it finds one whose parent is the container.
		for (HiViewObject n = node; n != null; n = n.getParent())
			if (n.getParent() == container)
				return n;
		return null;
	}

	/**
	 * The level of each node: 0 for nodes using no sibling, else one more than the highest level
	 * of the siblings they use outside their cycle; the nodes of a cycle share one level.
	 */
	private static Map<HiViewObject, Integer> levels(List<HiViewObject> nodes, Map<HiViewObject, Set<HiViewObject>> uses) {
		Map<HiViewObject, Set<HiViewObject>> reach = new IdentityHashMap<HiViewObject, Set<HiViewObject>>();
		for (HiViewObject node : nodes) {
			Set<HiViewObject> seen = new HashSet<HiViewObject>();
			// Collects every node reachable through uses, so reach holds the node itself only when
			// the node lies on a cycle.
			Deque<HiViewObject> todo = new ArrayDeque<HiViewObject>(uses.get(node));
			while (!todo.isEmpty()) {
				HiViewObject n = todo.poll();
				if (seen.add(n))
					todo.addAll(uses.get(n));
			}
			reach.put(node, seen);
		}
		Map<HiViewObject, Integer> levels = new IdentityHashMap<HiViewObject, Integer>();
		for (HiViewObject node : nodes)
			level(node, nodes, uses, reach, levels);
		return levels;
	}

	private static int level(HiViewObject node, List<HiViewObject> nodes, Map<HiViewObject, Set<HiViewObject>> uses,
			Map<HiViewObject, Set<HiViewObject>> reach, Map<HiViewObject, Integer> levels) {
		Integer known = levels.get(node);
		if (known != null)
			return known;
		int level = 0;
		for (HiViewObject member : nodes) {
			// Only the node itself and the members of its cycle (those it reaches and that reach
			// it) are looked at.
			if (member != node && !(reach.get(node).contains(member) && reach.get(member).contains(node)))
				continue;
			for (HiViewObject used : uses.get(member)) {
				// Uses inside the cycle add nothing. Recursion goes only to nodes that cannot
				// reach back, so it always ends.
				boolean sameCycle = used == node || (reach.get(node).contains(used) && reach.get(used).contains(node));
				// Example: A uses B, while B and C use each other. B and C get level 0, and A gets
				// level 1.
				if (!sameCycle)
					level = Math.max(level, level(used, nodes, uses, reach, levels) + 1);
			}
		}
		// Cached, so each node is worked out once per call of levels.
		levels.put(node, level);
		return level;
	}
}
