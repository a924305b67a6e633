/*
 * Holds a view tree and indexes its nodes as they are registered: every node by id, entity nodes
 * by key and folders by location key, plus a map from graph edges to their shown links. The
 * constructor makes the root and registers it first. find is the central lookup, falling back from
 * the key index to the model graph so that graph nodes of another model can reach their
 * counterpart here.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.xb.XbSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree of model nodes built over a model (the graph a language pack made): its root, an index
 * of its nodes by key and by id, its folders by location, and the graph edges it shows as links.
 */
public class View {

	/** The model the view is built over. */
	public final XbSettings model;

	/** The object that asked for the view (a window, a builder), or null. */
	public final Object owner;

	/** The builder that made the view (the owner, when it is one), or null. */
	public final com.miretra.foundation.dependency.ViewBuilder builder;

	/** The root of the tree. */
	public final HiViewObject root;

	/** The node below which builders place the nodes they make; the root unless set. */
	public HiViewObject baseNode;

	/**
	 * Insertion-ordered; it holds only entity nodes with a non-null key, and a later entity with
	 * an equal key replaces the earlier one.
	 */
	private final Map<Object, HiViewObject> byKey = new LinkedHashMap<Object, HiViewObject>();
	private final Map<Long, HiViewObject> byId = new HashMap<Long, HiViewObject>();
	private final Map<String, Folder> folders = new HashMap<String, Folder>();
	private final Map<Edge, Object> links = new HashMap<Edge, Object>();
	private long nextId = 1;

	/** Where a view comes from: the model node that owns it, its root. */
	public static final class Source {

		public final com.miretra.util.base.BaseObject owner;

		Source(HiViewObject owner) {
			this.owner = owner;
		}
	}

	public View(XbSettings model, Object owner) {
		this.model = model;
		this.owner = owner;
		this.builder = owner instanceof com.miretra.foundation.dependency.ViewBuilder
				? (com.miretra.foundation.dependency.ViewBuilder) owner : null;
		// createRoot runs inside this constructor, so a subclass override runs before the
		// subclass's own field initializers and must not rely on them.
		this.root = createRoot();
		this.baseNode = root;
		root.setContextOnly(this);
		register(root);
	}

	/** Makes the root node; subclasses may make their own. */
	protected HiViewObject createRoot() {
		return new RootNode("root");
	}

	/** The source of the view: its root node, through which its model is reached. */
	public Source getSource() {
		return new Source(root);
	}

	public HiViewObject getRoot() {
		return root;
	}

	/** The number (id) of the root node. */
	public long getRootId() {
		return root.getId();
	}

	public HiViewObject getRootNode() {
		return root;
	}

	/** Takes a node into the indexes, giving it an id when it has none. */
	void register(HiViewObject node) {
		if (node.getId() < 0) {
			// Only a negative id counts as unset; a node arriving with an id keeps it and replaces
			// any node already filed under that id.
			node.setId(nextId++);
		}
		byId.put(node.getId(), node);
		Object key = node.getKey();
		if (key != null && node instanceof EntityNode) {
			byKey.put(key, node);
		}
		if (node instanceof Folder) {
			folders.put(((Folder) node).getLocation().getKey(), (Folder) node);
		}
	}

	void unregister(HiViewObject node) {
		byId.remove(node.getId());
		Object key = node.getKey();
		// The key entry goes only if it still points to this node, so dropping a node whose key a
		// newer entity took leaves the newer mapping in place.
		if (key != null && byKey.get(key) == node) {
			byKey.remove(key);
		}
		if (node instanceof Folder) {
			folders.remove(((Folder) node).getLocation().getKey());
		}
	}

	/** All nodes of the view, the root first. */
	public Collection<HiViewObject> getNodes() {
		// A copy, so callers may register or unregister nodes while iterating it.
		return new ArrayList<HiViewObject>(byId.values());
	}

	/** The map from the keys (graph nodes) of the entities to their model nodes. */
	public Map<Object, HiViewObject> getNodeMap() {
		// The live map, not a copy: changes here change what find returns.
		return byKey;
	}

	/**
	 * The model node standing for the key (a graph node, say), or null. The key of a model
	 * element (what the graph finds its node by) leads to the model node of that graph node.
	 */
	public HiViewObject find(Object key) {
		if (key == null) {
			return null;
		}
		// The root is matched by its key first, because register files only entity nodes in byKey.
		HiViewObject node = key.equals(root.getKey()) ? root : byKey.get(key);
		// a graph node of another model (a baseline's, say) stands for the node with its key here
		if (node == null && key instanceof GraphNode && model != null && ((GraphNode) key).graph != model.graph)
			key = ((GraphNode) key).getKey();
		// Example: a graph node of a baseline graph misses byKey and is replaced by its element
		// key; that key finds this model's graph node, and that graph node leads to the entity in
		// byKey. The found graph node must report the same key, otherwise the result is null.
		if (node == null && !(key instanceof GraphNode) && model != null && model.graph != null) {
			GraphNode graphNode = model.graph.findNode(key, false);
			node = graphNode != null && key.equals(graphNode.getKey()) ? byKey.get(graphNode) : null;
		}
		return node;
	}

	/** The model node for a key (a graph node, say). */
	public HiViewObject findNode(Object key, boolean byName) {
		return find(key);
	}

	public HiViewObject lookup(Object key) {
		return find(key);
	}

	public HiViewObject getNode(GraphNode node) {
		return find(node);
	}

	/** The model node standing for the graph node, or null. */
	public HiViewObject findHiNode(GraphNode node) {
		return find(node);
	}

	public HiViewObject findById(long id, boolean allowShortcut) {
		return byId.get(id);
	}

	/** The node with the given number (its id, as clients are sent it), or null. */
	public HiViewObject findByIndex(long index, boolean allowShortcut) {
		return findById(index, allowShortcut);
	}

	/** The folder at the location, or null. */
	public Folder getFolder(FolderLocation location) {
		return folders.get(location.getKey());
	}

	/** Records that the view shows the graph edge as the given link. */
	public void addLink(Edge edge, Object link) {
		// One link per edge; adding again for the same edge replaces the earlier link.
		links.put(edge, link);
	}

	/** The link the view shows for the graph edge, or null. */
	public Object findLink(Edge edge) {
		return links.get(edge);
	}

	public Object findHiEdge(Edge edge) {
		return findLink(edge);
	}

	public Object lookupEdge(Edge edge) {
		return findLink(edge);
	}

	/** The links the view shows. */
	public List<Object> getLinks() {
		return new ArrayList<Object>(links.values());
	}

	/**
	 * Finds the node with the given container (qualified name of the parent, "" for top-level),
	 * name and type. Rule 1 compares names without case. Detached nodes count only when asked.
	 */
	public HiViewObject findMatching(String container, String name, String type, int rule, boolean detachedToo) {
		// A linear scan over a copy; among several matches, the first in getNodes order wins.
		for (HiViewObject n : getNodes()) {
			if ((detachedToo || n.isAttached()) && n.getTypeName().equals(type) && sameName(n, container, name, rule)) {
				return n;
			}
		}
		return null;
	}

	static boolean sameName(HiViewObject n, String container, String name, int rule) {
		HiViewObject p = n.getParent();
		String c = p == null || p.isRoot() ? "" : p.getQualifiedName(true);
		// Any rule other than 1 compares exactly: with rule 1, "Foo" in "a.b" matches "foo" in
		// "A.B"; with rule 0 it does not.
		return rule == 1 ? n.getName().equalsIgnoreCase(name) && c.equalsIgnoreCase(container)
				: n.getName().equals(name) && c.equals(container);
	}

	/** Empties the indexes; the nodes are no longer found. */
	protected void clearIndexes() {
		// nextId is kept, so ids stay distinct over the view's life; the root leaves byId, so
		// findById no longer reaches it, though find still matches the root by its key.
		byKey.clear();
		byId.clear();
		folders.clear();
		links.clear();
	}
}
