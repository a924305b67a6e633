/*
 * Extends ModelContext with view-level state for a model tree: the view definition and factory it
 * came from, and an index of holder nodes kept in step by register and unregister. A property map
 * also serves as a cache for built graphs, diff markers and attachments. Lookups turn a NodeKey or
 * a node of another view into a key, try the inherited index, then holder keys, then a path search
 * split at the separator. Graph builders cache their result per filter, view or slicer until asked
 * to rebuild or until dispose. dispose detaches all top-level children and clears the indexes and
 * properties.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.RollupBuilder;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.SlicedGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.xb.XbSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A hierarchical view of a model (a "HiView"): the tree of model nodes a view factory built over
 * the graph of the model settings, with the lookups callers use to go from graph nodes, ids,
 * holder selectors and names to model nodes.
 */
public class HiViewContext extends ModelContext {

	/** The result of a search by name: the node reached and whether the whole name matched. */
	public static class FindResult {

		/**
		 * When exact is false, this is the deepest node the path reached.
		 */
		public final HiViewObject node;
		public final boolean exact;

		public FindResult(HiViewObject node, boolean exact) {
			this.node = node;
			this.exact = exact;
		}

		public HiViewObject getNode() {
			return node;
		}

		public boolean isExact() {
			return exact;
		}
	}

	/** The result of resolving a node by name for a client: the node and whether it has bytecode behind it. */
	public static class NodeLookup {

		public final HiViewObject node;
		public final boolean hasBytecode;

		public NodeLookup(HiViewObject node, boolean hasBytecode) {
			this.node = node;
			this.hasBytecode = hasBytecode;
		}
	}

	/** A lock held by one owner at a time; the same owner may take it again. */
	public static class Lock {

		/**
		 * The owner and its re-entry count, guarded by this object's monitor.
		 */
		private Object owner;
		private int count;

		public synchronized void acquire(Object by) {
			boolean interrupted = false;
			// Waits only while another owner holds the lock; the same owner passes straight
			// through and raises the count.
			while (owner != null && owner != by) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt does not stop the wait; it is recorded and restored after the
					// lock is taken, so the lock is always acquired and the thread's interrupt
					// status is kept.
					interrupted = true;
				}
			}
			owner = by;
			count++;
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}

		public synchronized void release(Object by) {
			// Only the owner's releases count, and each one lowers the count. After acquire(a)
			// twice, one release(a) keeps the lock, and the second frees it and wakes any waiters.
			if (owner == by && --count == 0) {
				owner = null;
				notifyAll();
			}
		}
	}

	/** The settings of the model this view was built from (its graph among them). */
	public final XbSettings settings;

	/** The model this view was derived from; the same as settings unless set. */
	public final XbSettings base;

	/** The definition of the view (its name, separator, edge types), or null. */
	public final ViewRoot viewRoot;

	/** The factory that built this view, or null; also named builder. */
	public final ViewFactory factory;
	public final ViewFactory builder;

	/** The definition of the view (its dependency style among others): the view root. */
	public final ViewRoot schema;

	/** The graph of the model. */
	public final CollabGraph graph;

	/** The dependency types of the view's language, by which its dependencies are classified. */
	public final EdgeTypes language;

	/** Guards changes to the tree. */
	public final Lock lock = new Lock();

	/** The navigation mode this view serves. */
	public int mode;

	/** The node tree on which the metrics are computed: the root. */
	public final HiViewObject metricsModel;

	/**
	 * Holder nodes by selector key, maintained by register and unregister.
	 */
	private final Map<String, HolderNode> holders = new HashMap<String, HolderNode>();
	/**
	 * Caches, diff flags and attachments; null values are never stored.
	 */
	private final Map<Object, Object> properties = new HashMap<Object, Object>();
	private HiViewContext origin;
	private Hierarchy hierarchy;
	private HiViewObject displayRoot;
	/**
	 * Set only by dispose; isLoaded reads it.
	 */
	private boolean disposed;

	/** A view built by the factory, for the view root the factory belongs to. */
	public HiViewContext(XbSettings settings, ViewFactory factory) {
		// The view root comes from the factory, so a null factory gives a view with no root.
		this(settings, factory, factory != null ? factory.getViewRoot() : null);
	}

	public HiViewContext(XbSettings settings, ViewRoot viewRoot) {
		this(settings, null, viewRoot);
	}

	public HiViewContext(XbSettings settings, ViewFactory factory, ViewRoot viewRoot) {
		this(settings, factory, factory, viewRoot);
	}

	/** A view asked for by the owner (a window, a builder), built by the factory when one is given. */
	protected HiViewContext(XbSettings settings, Object owner, ViewFactory factory, ViewRoot viewRoot) {
		super(settings, owner);
		this.settings = settings;
		this.base = settings;
		// factory and builder are always the same object, as are viewRoot and schema.
		this.factory = this.builder = factory;
		this.viewRoot = this.schema = viewRoot;
		this.graph = settings != null ? settings.graph : null;
		// Captures the root that the super constructor has already set up.
		this.metricsModel = root;
		// Without a view root the view gets a new, empty EdgeTypes.
		this.language = viewRoot != null ? viewRoot.getEdgeTypes() : new EdgeTypes();
		// getHierarchy creates the Hierarchy on first use, so this call must follow the viewRoot
		// assignment above.
		root.structure = getHierarchy();
	}

	/** The kind of graph this view is built on: its view root. */
	public ViewRoot getGraphKind() {
		return viewRoot;
	}

	public String getName() {
		if (viewRoot != null) {
			return viewRoot.getName();
		}
		// Falls back to the factory's name, and then to the literal "view".
		return factory != null ? factory.getName() : "view";
	}

	@Override
	void register(HiViewObject node) {
		super.register(node);
		if (node instanceof HolderNode) {
			// The index holds one holder per key; a later holder with the same key replaces the
			// earlier one.
			holders.put(((HolderNode) node).getSelector().getKey(), (HolderNode) node);
		}
	}

	@Override
	void unregister(HiViewObject node) {
		super.unregister(node);
		if (node instanceof HolderNode) {
			String key = ((HolderNode) node).getSelector().getKey();
			// The entry is removed only if this node is still the one indexed, so unregistering a
			// holder that was replaced leaves its successor in place.
			if (holders.get(key) == node) {
				holders.remove(key);
			}
		}
	}

	/** The holder node made for the selector's name and kind, or null. */
	public HiViewObject findHolder(NodeSelector selector) {
		return holders.get(selector.getKey());
	}

	/** The node below which structure builders work. */
	public HiViewObject getTopNode() {
		return baseNode;
	}

	/** The node a display starts from: the root unless set. */
	public HiViewObject getDisplayRoot() {
		return displayRoot != null ? displayRoot : root;
	}

	public void setDisplayRoot(HiViewObject node) {
		this.displayRoot = node;
	}

	/** Whether the view may be restructured, as its definition says. */
	public boolean isRestructurable() {
		return viewRoot != null && viewRoot.isRestructurable();
	}

	/** The node selected when nothing else is: the only top-level node, else the root. */
	public HiViewObject getDefaultObject() {
		// A single top-level child is the default; zero or several children give the root.
		return root.getChildCount() == 1 ? root.getChildren().get(0) : root;
	}

	/**
	 * The model node for a key: a graph node, a model node of this view, or (with byName) a
	 * qualified name.
	 */
	public HiViewObject findObject(Object key, boolean byName) {
		// a node of a graph of this view's items (getGraph) stands for its item
		if (key instanceof NodeKey && ((NodeKey) key).element != null)
			key = ((NodeKey) key).element;
		if (key instanceof HiViewObject) {
			HiViewObject o = (HiViewObject) key;
			// A node of this view is returned as is; a node of another view is looked up again
			// here by its key.
			return o.getContext() == this ? o : findObject(o.getKey(), byName);
		}
		HiViewObject o = find(key);
		// A holder (a package, say) is found by its key, its qualified name, as lists of items record it.
		if (o == null && key instanceof String) {
			// Scans the holders comparing their own keys with the string, whereas findHolder uses
			// the selector's key.
			for (HolderNode h : holders.values()) {
				if (key.equals(h.getKey())) {
					o = h;
					break;
				}
			}
		}
		if (o == null && byName && key != null) {
			// tokenCount 0 walks the whole name, and only an exact match is kept.
			FindResult r = find(key.toString(), null, 0);
			o = r.exact ? r.node : null;
		}
		return o;
	}

	/** The model node for a key (a graph node or a model node), not searched by name. */
	public HiViewObject findObject(Object key) {
		return findObject(key, false);
	}

	@Override
	public HiViewObject findNode(Object key, boolean byName) {
		return findObject(key, byName);
	}

	public HiViewObject find(NodeKey key) {
		return find((Object) key);
	}

	public HiViewObject findNode(NodeKey key) {
		return find((Object) key);
	}

	public HiViewObject findByKey(Object key) {
		return find(key);
	}

	/** Same as {@link #findObject(Object, boolean)}. */
	public HiViewObject findByKey(Object key, boolean byName) {
		return findObject(key, byName);
	}

	/** Same as {@link #lookupPath(String)}. */
	public HiViewObject findByPath(String path) {
		return lookupPath(path);
	}

	/**
	 * Finds the node with the given kind, name and scope (qualified name of the parent, "" for
	 * top-level). Mode 1 compares names without case. Detached nodes count only when asked.
	 */
	public HiViewObject findMatchingNode(String kind, String name, String scope, int mode, boolean detachedToo) {
		// The first match in getNodes order wins.
		for (HiViewObject n : getNodes()) {
			if ((detachedToo || n.isAttached()) && n.kind().equals(kind) && sameName(n, scope, name, mode)) {
				return n;
			}
		}
		return null;
	}

	/** The node with the given id. */
	public HiViewObject lookup(long id, boolean allowShortcut) {
		return findById(id, allowShortcut);
	}

	/**
	 * Searches the tree by a name whose parts are split at the separator, one level per part;
	 * where the parts stop matching, the node is looked up by its real name below the deepest
	 * node reached. The result holds the node found, else the deepest node reached and false.
	 */
	public FindResult find(String name, String contextID, int tokenCount) {
		HiViewObject current = root;
		// Both null and the literal "root" give the root as an exact match.
		if (name == null || name.equals("root")) {
			return new FindResult(root, true);
		}
		String sep = String.valueOf(getSeparator());
		// StringTokenizer skips empty parts, so "a..b" reads as a and b, and a leading separator
		// is ignored.
		StringTokenizer tokens = new StringTokenizer(name, sep);
		int used = 0;
		// A tokenCount of zero or less walks every part. Otherwise only the first tokenCount parts
		// are walked, and stopping there still counts as exact: find("a.b.c", null, 2) returns
		// node b, exact.
		while (tokens.hasMoreTokens() && (tokenCount <= 0 || used < tokenCount)) {
			String token = tokens.nextToken();
			HiViewObject next = null;
			// Children are matched by exact, case-sensitive name; the first such child wins.
			for (HiViewObject child : current.getChildren()) {
				if (child.getName().equals(token)) {
					next = child;
					break;
				}
			}
			if (next == null) {
				// A child may carry a dotted name ("a.b" for a flat package): try the rest whole.
				String rest = token;
				// Joins the following parts onto the part that failed until a child has the joined
				// name. Looking for "a.b.C" under a node that has a child "a.b" but no child "a",
				// one join matches, and the search goes on with "C".
				while (next == null && tokens.hasMoreTokens()) {
					rest = rest + sep + tokens.nextToken();
					for (HiViewObject child : current.getChildren()) {
						if (child.getName().equals(rest)) {
							next = child;
							break;
						}
					}
				}
				if (next == null) {
					// After the joins, rest holds every part from the failed one onward, so the
					// difference in length is what the walk consumed. With name "m.p.C" walked to
					// m, rest is "p.C" and 2 characters ("m.") were walked.
					HiViewObject named = findRealName(current, name, name.length() - rest.length());
					return named != null ? new FindResult(named, true) : new FindResult(current, false);
				}
			}
			current = next;
			used++;
		}
		return new FindResult(current, true);
	}

	/**
	 * The node below the given one whose real (qualified) name, as a class carries it, is the
	 * name, or the name without leading parts the search walked through (a module's name, which
	 * the names below it leave out); null when there is none.
	 */
	private HiViewObject findRealName(HiViewObject node, String name, int walked) {
		for (HiViewObject child : node.getChildren()) {
			// Searches depth-first in child order; the first match wins.
			String real = child.getRealName(true);
			int cut = name.length() - real.length();
			// endsWith is tested first, so cut is never negative when charAt runs. With name
			// "m.p.C" and 2 characters walked, a real name "p.C" gives cut 2, and a separator at
			// index 1 makes it match.
			if (name.endsWith(real) && (cut == 0 || cut <= walked && name.charAt(cut - 1) == getSeparator()))
				return child;
			HiViewObject below = findRealName(child, name, walked);
			if (below != null)
				return below;
		}
		return null;
	}

	/** The separator of qualified names in this view. */
	public char getSeparator() {
		if (viewRoot != null) {
			return viewRoot.getSeparator();
		}
		// Same fallback order as getName: the view root, then the factory, then '.'.
		return factory != null ? factory.getSeparator() : '.';
	}

	/** The factory that built the view. */
	public ViewFactory getBuilder() {
		return factory;
	}

	/** The node the view grows from: the root of the view this one was derived from (a restructured view's base), else its own root. */
	public HiViewObject getOrigin() {
		// The origin's root when an origin was set, otherwise this view's own root.
		return (origin != null ? origin : this).root;
	}

	public void setOrigin(HiViewContext origin) {
		this.origin = origin;
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public void setProperty(Object key, Object value) {
		// A null value removes the key, and getProperty then answers null, just as for a key never
		// set.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/** Whether the view holds a built tree. */
	/**
	 * Whether the view was put together without a view root of the language (a view the user
	 * defined), to which the project's transformations do not apply.
	 */
	public boolean isCustom() {
		return viewRoot == null;
	}

	public boolean isLoaded() {
		// A disposed view is never loaded; otherwise the view counts as loaded when the root has
		// children.
		return !disposed && root.hasChildren();
	}

	public boolean isDisposed() {
		return disposed;
	}

	/** Describes dependencies by the names of their types in this view. */
	public DependencyDescriber getDescriber() {
		// The edge types are fixed when the describer is made; describe returns the kind
		// unchanged.
		final EdgeTypes types = viewRoot != null ? viewRoot.getEdgeTypes() : new EdgeTypes();
		return new DependencyDescriber() {
			@Override
			public String getKind(Edge edge) {
				return types.getName(edge);
			}

			@Override
			public String describe(String kind) {
				return kind;
			}
		};
	}

	/** The view together with its definition. */
	public Hierarchy getHierarchy() {
		// Created on the first call and reused afterwards; the constructor's call means it always
		// exists once construction ends.
		if (hierarchy == null) {
			hierarchy = new Hierarchy(viewRoot, this);
		}
		return hierarchy;
	}

	/** The keys by which restructurings resolve graph nodes in this view. */
	public DefaultKeys getKeys() {
		// Cached in the properties under its class, so clearing the properties drops it and the
		// next call makes a new one.
		DefaultKeys keys = (DefaultKeys) getProperty(DefaultKeys.class);
		if (keys == null) {
			keys = new DefaultKeys(this);
			setProperty(DefaultKeys.class, keys);
		}
		return keys;
	}

	/** The model the view was built from. */
	public XbSettings getModel() {
		return settings;
	}

	/** The node at the path of names (split at the separator), or null when a name is missing. */
	public HiViewObject lookupPath(String path) {
		FindResult r = find(path, null, 0);
		return r.exact ? r.node : null;
	}

	/** Whether the structure difference has been applied to this view. */
	public boolean hasDiff(StructureDiff diff) {
		// Diff flags are stored under "diff:" plus the diff's name, so two diffs with the same
		// name count as one.
		return Boolean.TRUE.equals(getProperty("diff:" + diff.getName()));
	}

	/** Applies the structure difference (once, unless force is set) and rebuilds the graphs. */
	public void applyDiff(StructureDiff diff, boolean force) {
		// force applies the diff again even when it is flagged. The flag is set only after apply
		// returns, so a diff whose apply throws stays unflagged.
		if (force || !hasDiff(diff)) {
			diff.apply(this);
			setProperty("diff:" + diff.getName(), Boolean.TRUE);
			root.fireChanged();
		}
	}

	/** Attaches an object to the view under its class. */
	public <T> void putAttachment(Class<T> type, T value) {
		// Stored under the Class object; a null value removes the attachment.
		setProperty(type, value);
	}

	/**
	 * The graph of the entities of the view and the dependencies between them that the filter
	 * accepts forward; kept per filter once built, unless rebuild is set.
	 */
	public CollabGraph getGraph(DependencyFilter filter, boolean rebuild) {
		// Keyed by the filter's identity hash, so a filter that is equal but a different object
		// gets its own graph.
		Object key = "graph:" + System.identityHashCode(filter);
		CollabGraph g = (CollabGraph) getProperty(key);
		// rebuild replaces the cached graph, and the new graph is cached in turn.
		if (g == null || rebuild) {
			g = entityGraph(this, filter);
			setProperty(key, g);
		}
		return g;
	}

	/**
	 * The graph of the entities of the given view (this one when null) and the dependencies between
	 * them; kept per view once built, unless rebuild is set.
	 */
	public CollabGraph buildGraph(View view, boolean rebuild) {
		// The cache always lives in this view's properties, even when another view is the source.
		View source = view != null ? view : this;
		Object key = "view-graph:" + System.identityHashCode(source);
		CollabGraph g = (CollabGraph) getProperty(key);
		if (g == null || rebuild) {
			g = entityGraph(source, null);
			setProperty(key, g);
		}
		return g;
	}

	/** The entities of the view as nodes, with an edge wherever one depends on another (and the filter, if any, accepts it forward). */
	private static Graph entityGraph(View view, DependencyFilter filter) {
		Graph g = new Graph();
		for (HiViewObject n : view.getNodes()) {
			// Only entity nodes backed by a graph node take part; the nodes added are the view
			// objects themselves.
			if (n instanceof EntityNode && ((EntityNode) n).getNodeKey() != null) {
				g.addNode(n);
			}
		}
		for (NodeKey from : g.getNodes()) {
			// from.element is the view object added above, and its backing NodeKey supplies the
			// model edges.
			for (Edge e : ((EntityNode) from.element).getNodeKey().edgeList(Edge.OUT)) {
				HiViewObject target = view.find(e.to);
				// Drops edges whose target the view cannot resolve, edges back to the same object,
				// and edges the filter refuses under mode 1.
				if (target != null && target != from.element && (filter == null || filter.accepts(e, 1))) {
					Edge copy = from.addEdgeTo(g.addNode(target));
					// Each accepted model edge adds its weight, but at least 1, to the copy's
					// weight, and its type mask is OR-ed in.
					copy.setWeight(copy.getWeight() + Math.max(1, e.getWeight()));
					copy.setTypeMask(copy.getTypeMask() | e.getTypeMask());
				}
			}
		}
		return g;
	}

	/** The graph of the view rolled up by the slicer; kept per slicer once built, unless rebuild is set. */
	public SlicedGraph getGraph(RollupBuilder slicer, boolean rebuild) {
		Object key = "slice:" + System.identityHashCode(slicer);
		SlicedGraph g = (SlicedGraph) getProperty(key);
		if (g == null || rebuild) {
			// The slicer always builds from the whole root, not from a scope.
			g = new SlicedGraph(slicer, slicer.buildGraph(root));
			setProperty(key, g);
		}
		return g;
	}

	/** Brings the collaboration graphs below the scope up to date. */
	public void prepare(HiViewScope scope) {
		// Only fires a change on the scope's root; nothing is built here.
		scope.getScopeRoot().fireChanged();
	}

	/**
	 * The collaboration graph of the scope: the items (such as classes) at or below the scope's
	 * root node, or of the whole view when the scope has no root of its own, with the dependencies
	 * of their members rolled up to them. Layering diagrams and collaboration tangles are found on
	 * it. Built again on each call.
	 */
	public CollabGraph buildCollabGraph(HiViewScope scope, boolean rebuild) {
		// A scope without a root of its own covers the whole view.
		HiViewObject node = scope.getScopeRoot() != null ? scope.getScopeRoot() : root;
		// A new ViewModel and slicer build a fresh graph on every call, and nothing is stored in
		// the properties.
		return new com.miretra.seaview.ViewModel(null).getCollaborationSlicer().buildGraph(node);
	}

	/** Same as {@link #buildCollabGraph(HiViewScope, boolean)}. */
	public CollabGraph createCollabGraph(HiViewScope scope, boolean rebuild) {
		return buildCollabGraph(scope, rebuild);
	}

	/** Drops the tree and the indexes; the view is empty afterwards. */
	public void dispose() {
		// The flag is set first, so isLoaded already reports false while the children are being
		// detached.
		disposed = true;
		// Loops over a copy of the child list, so detaching a child can change the live list
		// without disturbing the loop.
		for (HiViewObject child : new java.util.ArrayList<HiViewObject>(root.getChildren())) {
			child.detach();
		}
		clearIndexes();
		holders.clear();
		// Clearing the properties drops the cached graphs, the DefaultKeys and the diff flags, so
		// each is built or applied anew if asked for again.
		properties.clear();
	}
}
