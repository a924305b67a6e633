/*
 * Defines the base node of a view's tree. Each node holds its parent and its ordered children,
 * belongs to one view (its context) in which it and everything below it are registered, and
 * carries flags, properties, metric values and restructuring state. Tree edits (addChild, detach,
 * remove) keep parent links, child lists and context registration in step, and they mark the
 * cached collaboration graphs of the changed node and of its ancestors stale. A collaboration
 * graph is built lazily from the model-graph edges of the entity nodes below a node, with the
 * context mapping edge ends back to view nodes. Restructuring calls record original names and
 * parents, added and removed links, and hidden children, so later reports can tell what changed.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.dependency.ChildIterator;
import com.miretra.foundation.dependency.DependencyMetrics;
import com.miretra.foundation.dependency.Range;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.graph.NodeKey;

import com.miretra.foundation.hiView.json.ILevel;
import com.miretra.foundation.hiView.json.NodeJson;
import com.miretra.foundation.hiView.json.ObjectLevel;

import javax.json.stream.JsonGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the hierarchical model (a root, a folder or package holder, a class, a member...). It
 * knows its context, its parent and its ordered children, and holds per-node properties, flags and
 * metric values. The collaboration graph of a node links its children by the dependencies between
 * the entities below them.
 */
public abstract class HiViewObject implements Node, HiNode, ModelNode, ViewNode,
		INode, ElementNode, ViewEntry, ViewElement,
		com.miretra.util.model.ModelItem, com.miretra.util.base.Referent, com.miretra.util.tree.TreeItem,
		com.miretra.util.base.BaseObject {

	/** Count of model nodes made, shown in the memory statistics. */
	public static final com.miretra.util.Counter instanceCounter = new com.miretra.util.Counter();

	/** Flag bits, see {@link #getFlag(int)}. */
	public static final int FLAG_EXCLUDED = 1;
	/**
	 * These masks are used with the private bit helpers, while getFlag and setFlag take a bit
	 * position; FLAG_EXCLUDED (1) is position 0, and FLAG_HIDDEN (2) is position 1, read by
	 * getFlag(1).
	 */
	public static final int FLAG_HIDDEN = 2;
	public static final int FLAG_MARKED = 4;
	public static final int FLAG_EXPANDED = 8;
	public static final int FLAG_ADDED = 16;
	public static final int FLAG_DELETED = 32;

	/**
	 * The view the node is registered in; setContext sets it for a whole subtree and remove clears
	 * it to null.
	 */
	protected View context;

	/** The view's structure (the view with its definition) while the node belongs to a view; else null. */
	public Hierarchy structure;
	/**
	 * Null only at the top of a tree; isRoot, isTopLevel, the qualified names and every upward
	 * walk read this link.
	 */
	protected HiViewObject parent;
	/**
	 * Children keep insertion order: addChild appends and detach removes, and buildGraph adds
	 * graph nodes in this order.
	 */
	protected final List<HiViewObject> children = new ArrayList<HiViewObject>();
	protected String name;
	/**
	 * Stays -1 until setId is called; getUid and the JSON writers report it as it is.
	 */
	protected long id = -1;
	/**
	 * Bit set read by mask through bit(mask), and by bit position through getFlag and setFlag.
	 */
	private int flags;
	/**
	 * Never holds null values, because setProperty removes the key instead; getProperty therefore
	 * returns null both for a key never set and for one cleared with null.
	 */
	private final Map<Object, Object> properties = new HashMap<Object, Object>();
	private final Map<Object, MetricValue> metrics = new HashMap<Object, MetricValue>();
	/**
	 * Eight slots each, read and written by index; an index outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] levels = new int[8];
	private final int[] filterStates = new int[8];
	/**
	 * Cache for buildGraph. When graphValid is false the cache is stale: getGraph(true) rebuilds
	 * it, while getGraph(false) returns the stale graph, or null, as it stands.
	 */
	private HiGraph graph;
	private boolean graphValid;

	protected HiViewObject() {
		// Every constructor counts here, because the named constructor calls this one first.
		instanceCounter.increment();
	}

	protected HiViewObject(String name) {
		this();
		this.name = name;
	}

	// ------ context and identity ------

	/** The context of the node; null when the node is not in a tree of a context. */
	public HiViewContext getContext() {
		// A context that is a View but not an HiViewContext gives null here, even though getView
		// still returns it.
		return context instanceof HiViewContext ? (HiViewContext) context : null;
	}

	public HiViewContext getHiViewContext() {
		return getContext();
	}

	public HiViewContext getHiView() {
		return getContext();
	}

	public HiViewContext getModel() {
		return getContext();
	}

	@Override
	public View getView() {
		return context;
	}

	/** Sets the context of this node and of all nodes below it, registering them there. */
	protected void setContext(View context) {
		// The node is unregistered only when the view changes; calling again with the same view
		// skips the unregister and calls register again.
		if (this.context != null && this.context != context) {
			this.context.unregister(this);
		}
		this.context = context;
		// The structure follows the context: it is null for a plain View or for null, so a removed
		// subtree drops its hierarchy as well.
		this.structure = context instanceof HiViewContext ? ((HiViewContext) context).getHierarchy() : null;
		if (context != null) {
			context.register(this);
		}
		// The recursion sets every descendant, so a subtree moved under a parent in another view
		// is registered there as a whole.
		for (HiViewObject child : children) {
			child.setContext(context);
		}
	}

	/** Sets the view of this node only (the root, while its view is made). */
	void setContextOnly(View context) {
		// Unlike setContext, this neither registers the node nor touches its children or its
		// structure.
		this.context = context;
	}

	/** A number unique in the context, given when the node joins it; -1 before. */
	public long getId() {
		return id;
	}

	/** Sets the number of the node (a builder giving a node the number of the element it copies). */
	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return id;
	}

	/** The view the node belongs to, which tells nodes of one view from those of another. */
	public HiViewContext getViewId() {
		return getContext();
	}

	/** The key under which the context finds this node; subclasses give their model key. */
	public Object getKey() {
		// The key is qualified without holders, so two nodes with equal names under different
		// holder folders give the same key.
		return getQualifiedName(false);
	}

	// ------ names ------

	public String getName() {
		// A null name reads as the empty string, so qualified names and paths never contain the
		// text null.
		return name != null ? name : "";
	}

	/** The name; the qualified one when qualified is set. */
	public String getName(boolean qualified) {
		return qualified ? getQualifiedName(true) : getName();
	}

	public void setName(String name) {
		this.name = name;
		// Renaming marks the parent's graph and its ancestors' graphs stale; this node's own graph
		// is kept, since its children did not change.
		invalidateParentGraph();
	}

	public String getSimpleName(boolean qualified) {
		return getName();
	}

	public String getShortName(boolean qualified) {
		return getName();
	}

	/** The label shown for the node. */
	public String getLabel(boolean html) {
		return getName();
	}

	public String getDisplayName(boolean html) {
		return getLabel(html);
	}

	public String getDisplayName() {
		return getDisplayName(false);
	}

	public String getTitle(boolean detail) {
		return detail ? getQualifiedName(true) : getLabel(false);
	}

	public String getDescription(boolean detail) {
		return getTypeName() + " " + getQualifiedName(true);
	}

	public String getNodeName(boolean qualified) {
		return getName(qualified);
	}

	public String getLongNodeName(boolean qualified) {
		return getQualifiedName(qualified);
	}

	/** The display name with the full path. */
	public String getLongDisplayName(boolean html) {
		return getLongNodeName(html);
	}

	/** The separator between the names of a qualified name. */
	public char getSeparator() {
		return '.';
	}

	/**
	 * The names from the top-level node down to this one, joined by the separator. The root and
	 * nodes that do not name a package level (see {@link #isNamePart()}) are left out.
	 */
	public String getQualifiedName(boolean withHolders) {
		// A root's qualified name is its own name; below the root, the root is never part of the
		// name.
		if (isRoot()) {
			return getName();
		}
		// The name is built from this node upward, inserting each ancestor's name and separator at
		// the front. For root > com > acme > Foo, where acme is not a name part, withHolders false
		// gives com.Foo and true gives com.acme.Foo.
		StringBuilder sb = new StringBuilder(getName());
		for (HiViewObject p = parent; p != null && !p.isRoot(); p = p.parent) {
			if (withHolders || p.isNamePart()) {
				sb.insert(0, p.getSeparator()).insert(0, p.getName());
			}
		}
		return sb.toString();
	}

	public String getQualifiedName() {
		return getQualifiedName(true);
	}

	/** The qualified name with the names joined by the path separator of the builder that made the view. */
	public String getPathName(boolean withHolders) {
		View view = getView();
		// The builder's separator is used at every joint, unlike getQualifiedName, which uses each
		// ancestor's own separator; without a view or a builder it falls back to this node's
		// separator.
		char sep = view != null && view.builder != null ? view.builder.getPathSeparator() : getSeparator();
		if (isRoot()) {
			return getName();
		}
		StringBuilder sb = new StringBuilder(getName());
		for (HiViewObject p = parent; p != null && !p.isRoot(); p = p.parent) {
			if (withHolders || p.isNamePart()) {
				sb.insert(0, sep).insert(0, p.getName());
			}
		}
		return sb.toString();
	}

	/** Whether this node's name is a part of the qualified names below it. */
	protected boolean isNamePart() {
		return true;
	}

	public String getFullName(boolean withHolders) {
		return getQualifiedName(withHolders);
	}

	/** The name of the model element itself, without the view's holders. */
	public String getRealName(boolean qualified) {
		return qualified ? getQualifiedName(false) : getName();
	}

	public String getFqName() {
		return getQualifiedName(true);
	}

	/** The names from the root down, joined by '/'. */
	public String getPath(boolean includeRoot) {
		StringBuilder sb = new StringBuilder();
		// Walks up, putting '/' and each name in front. For root r > a > b this gives /a/b, or
		// /r/a/b with includeRoot; on the root itself without includeRoot the empty result becomes
		// /.
		for (HiViewObject n = this; n != null; n = n.parent) {
			if (n.isRoot() && !includeRoot) {
				break;
			}
			sb.insert(0, n.getName()).insert(0, '/');
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	public String getPath() {
		return getPath(false);
	}

	/** The qualified name of this node relative to the given ancestor. */
	public String getRelativeName(HiViewObject ancestor, boolean withHolders) {
		String full = getQualifiedName(withHolders);
		// Returns the full name when the ancestor is null, is the root, is not above this node, or
		// is the node itself.
		if (ancestor == null || ancestor.isRoot() || !isWithin(ancestor) || ancestor == this) {
			return full;
		}
		// The name is cut as text rather than by walking the tree: for Foo under com.acme with
		// ancestor com.acme, the prefix com.acme. is removed and Foo is left.
		String prefix = ancestor.getQualifiedName(withHolders) + ancestor.getSeparator();
		return full.startsWith(prefix) ? full.substring(prefix.length()) : full;
	}

	public boolean prefersQualifiedName() {
		return isTopLevel();
	}

	/**
	 * A pattern matching this node: its qualified name, followed by ".*" for a container when
	 * deep is set (so the pattern also matches everything below).
	 */
	public String getPattern(boolean deep) {
		String q = getQualifiedName(false);
		// Only a node with children counts as a container here, so deep on a leaf gives just its
		// name, while a package com.acme with children gives com.acme.*.
		return deep && isContainer() ? q + getSeparator() + "*" : q;
	}

	public String getPattern() {
		return getPattern(false);
	}

	/** The definition of an exclusion rule for this node. */
	public String getRuleDef(boolean deep) {
		return getPattern(deep);
	}

	/** The object of the model graph this node stands for: its key unless it is an entity. */
	public Object getGraphElement() {
		return getKey();
	}

	public String getSignature() {
		return getQualifiedName(false);
	}

	/** The name the node computes for itself (qualified when asked). */
	public String computeName(boolean qualified) {
		return qualified ? getQualifiedName(false) : getName();
	}

	/** The node that stands for this one in the named perspective; the node itself by default. */
	public HiViewObject getPerspectiveNode(String perspectiveKey, Object qualifier) {
		return this;
	}

	/** Fills a JSON level object with this node's qualified name; returns it. */
	public ILevel fillLevel(ILevel level) {
		// Level kinds other than ObjectLevel are returned unchanged.
		if (level instanceof ObjectLevel) {
			((ObjectLevel) level).setValue(getQualifiedName(false));
		}
		return level;
	}

	/** Whether the user may edit (rename, move) the node. */
	public boolean isEditable() {
		return isRestructurable();
	}

	// ------ kind ------

	/** The kind the node has unless set otherwise. */
	public String getDefaultKind() {
		return "node";
	}

	/** A short name of the kind of node ("package", "class", "folder", ...). */
	public String kind() {
		return getDefaultKind();
	}

	public String getKind() {
		return kind();
	}

	public String getType() {
		return kind();
	}

	public String getTypeName() {
		return kind();
	}

	/** A number for the kind of node, compared by the typed scopes. */
	public int typeCode() {
		return 0;
	}

	public int getTypeCode() {
		return typeCode();
	}

	public boolean isEntity() {
		return false;
	}

	public boolean hasEntity() {
		return isEntity();
	}

	public boolean isContainer() {
		// Being a container depends on having children right now, so an emptied folder stops being
		// one and its deep pattern loses the .* tail.
		return !children.isEmpty();
	}

	public boolean canContain() {
		return isContainer();
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isAtomic() {
		return !isContainer();
	}

	public boolean isExpandable() {
		return !children.isEmpty();
	}

	public boolean isCollapsible() {
		return true;
	}

	/** Whether the node stands for a module (a jar, an assembly) rather than a package or class. */
	public boolean isModuleBacked() {
		return false;
	}

	public boolean isMetaModule() {
		return isModuleBacked();
	}

	public boolean isVirtual() {
		return false;
	}

	public boolean isConcrete() {
		return isEntity();
	}

	public boolean isDerived() {
		return !isEntity();
	}

	public boolean isComposite() {
		return isContainer();
	}

	public boolean isGroup() {
		return false;
	}

	public boolean isExtensionNode() {
		return false;
	}

	public boolean isExternal() {
		return false;
	}

	public boolean isResolved() {
		return true;
	}

	public boolean isAggregate() {
		return false;
	}

	public boolean isTransformed() {
		return false;
	}

	public boolean isDisplayable() {
		return !isHidden();
	}

	public boolean isRestructurable() {
		return !isRoot();
	}

	public boolean isHiNode() {
		return false;
	}

	public boolean isSecondary() {
		return false;
	}

	public boolean isSubsystem() {
		return isModuleBacked();
	}

	// ------ tree ------

	public HiViewObject getParent() {
		return parent;
	}

	public HiViewObject getParentNode() {
		return parent;
	}

	public HiViewObject getParentObject() {
		return parent;
	}

	public HiViewObject getContainer() {
		return parent;
	}

	public boolean hasParent() {
		return parent != null;
	}

	/** The children, in order: a list backed by the node's own, that can also be walked as an iterator. */
	public NodeIterator getChildren() {
		return new NodeIterator(children, true);
	}

	public ChildIterator childIterator() {
		return new ChildIterator(children);
	}

	public ChildIterator getChildIterator() {
		return childIterator();
	}

	public ChildIterator children() {
		return childIterator();
	}

	/** Secondary children (nodes shown below this one though they belong elsewhere); none by default. */
	public List getSecondaryChildren() {
		return null;
	}

	public int getChildCount() {
		return children.size();
	}

	public int childCount() {
		return children.size();
	}

	public int countChildren() {
		return children.size();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean hasContent() {
		return isEntity() || hasChildren();
	}

	/** Index of this node among its parent's children, -1 without a parent. */
	public int getIndex() {
		// indexOf compares with equals and scans the parent's whole child list.
		return parent == null ? -1 : parent.children.indexOf(this);
	}

	/** Adds the node (detached from any former parent) as the last child. */
	public void addChild(HiViewObject child) {
		// isWithin(child) is true when this node lies below the child; the check stops a node from
		// becoming its own ancestor, which would make every upward walk loop forever.
		if (child == this || isWithin(child)) {
			throw new IllegalArgumentException("Cannot add " + child + " below itself");
		}
		// Detaching first takes the child out of its old parent's list and marks that parent's
		// graphs stale; without this step the child would sit in two lists.
		child.detach();
		child.parent = this;
		children.add(child);
		// The context is set after the parent link, so the whole subtree takes this node's view; a
		// child coming from another view is unregistered there.
		child.setContext(context);
		// Marks this node's graph and every ancestor's graph stale, since each of them counts the
		// entities now below.
		invalidateGraph();
	}

	@Override
	public void addChild(Node child) {
		// The cast throws ClassCastException for a Node that is not an HiViewObject.
		addChild((HiViewObject) child);
	}

	@Override
	public void addChild(HiNode child) {
		addChild((HiViewObject) child);
	}

	/** Takes the node out of its parent; it keeps its own children. */
	public void detach() {
		// A node without a parent is left as it is. The context is kept, so a detached node stays
		// registered until remove is called or a new parent's setContext changes it.
		if (parent != null) {
			parent.children.remove(this);
			parent.invalidateGraph();
			parent = null;
		}
	}

	/** Detaches this node and takes it and the nodes below it out of the context. */
	public void remove() {
		// Detaching comes first so the old parent's graphs are invalidated while the parent link
		// still exists; setContext(null) then unregisters the whole subtree.
		detach();
		setContext(null);
	}

	/** True for the top of a tree: a node without parent. */
	public boolean isRoot() {
		return parent == null;
	}

	/** True for a child of the root. */
	public boolean isTopLevel() {
		return parent != null && parent.isRoot();
	}

	/** Whether the node hangs below the root of its context. */
	public boolean isAttached() {
		HiViewObject top = this;
		// Walks to the top of the tree; a subtree that was detached but still carries its context
		// fails the check, because its top is not the view's root.
		while (top.parent != null) {
			top = top.parent;
		}
		return context != null && top == context.root;
	}

	public int getDepth() {
		int depth = 0;
		for (HiViewObject p = parent; p != null; p = p.parent) {
			depth++;
		}
		return depth;
	}

	/** True when this node is the given node or lies below it. */
	public boolean isWithin(HiViewObject ancestor) {
		for (HiViewObject n = this; n != null; n = n.parent) {
			if (n == ancestor) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isWithin(Node ancestor) {
		return isWithin((HiViewObject) ancestor);
	}

	public boolean isEnclosedBy(HiViewObject other) {
		return other != this && isWithin(other);
	}

	public boolean encloses(HiViewObject other) {
		return other != null && other.isEnclosedBy(this);
	}

	@Override
	public boolean isDescendantOf(com.miretra.foundation.dependency.ViewNode ancestor) {
		return isWithin((HiViewObject) ancestor);
	}

	@Override
	public boolean isAncestorOf(com.miretra.foundation.dependency.ViewNode node) {
		return node != null && ((HiViewObject) node).isWithin(this);
	}

	/** The deepest node that both nodes lie within (either node itself included), or null. */
	public HiViewObject commonAncestor(HiViewObject other) {
		// Tries this node, then each ancestor in turn, asking whether the other node lies within
		// it. For a.b.c and a.d the answer is a; for a and a.b it is a; nodes in separate trees
		// give null.
		for (HiViewObject n = this; n != null; n = n.parent) {
			if (other.isWithin(n)) {
				return n;
			}
		}
		return null;
	}

	@Override
	public HiViewObject getCommonAncestor(com.miretra.foundation.dependency.ViewNode other) {
		return commonAncestor((HiViewObject) other);
	}

	/** The child of this node on the path down to the given node; the node itself when it is a child. */
	@Override
	public HiViewObject getChildOnPathTo(com.miretra.foundation.dependency.ViewNode node) {
		// Walks up from the given node until its parent is this node; for this node itself, or for
		// a node outside it, the walk runs off the top and returns null.
		HiViewObject n = (HiViewObject) node;
		while (n != null && n.parent != this) {
			n = n.parent;
		}
		return n;
	}

	/** Number of nodes below this one; with leavesOnly only the nodes without children. */
	public int countDescendants(boolean leavesOnly) {
		// Each child is counted before recursing into it. For a with children b (which holds c)
		// and d, this gives 3, or 2 with leavesOnly (c and d).
		int count = 0;
		for (HiViewObject c : children) {
			if (!leavesOnly || c.children.isEmpty()) {
				count++;
			}
			count += c.countDescendants(leavesOnly);
		}
		return count;
	}

	/** This node and every node below it, parents before their children. */
	public List<HiViewObject> getAllItems() {
		List<HiViewObject> result = new ArrayList<HiViewObject>();
		collectItems(this, result);
		return result;
	}

	/**
	 * Pre-order: the list starts with this node, and each parent comes before its subtree.
	 */
	private static void collectItems(HiViewObject n, List<HiViewObject> result) {
		result.add(n);
		for (HiViewObject c : n.children) {
			collectItems(c, result);
		}
	}

	/** The entity nodes at and below this node. */
	public List<EntityNode> getEntities() {
		List<EntityNode> result = new ArrayList<EntityNode>();
		collectEntities(this, result);
		return result;
	}

	private static void collectEntities(HiViewObject n, List<EntityNode> result) {
		if (n instanceof EntityNode) {
			result.add((EntityNode) n);
		}
		for (HiViewObject c : n.children) {
			collectEntities(c, result);
		}
	}

	/** The number of leaf entities at and below this node. */
	public int getSize() {
		// Only leaves count, so an entity with children counts only what is below it. A folder
		// holding two leaf entities and one empty folder gives 2.
		if (children.isEmpty()) {
			return isEntity() ? 1 : 0;
		}
		int size = 0;
		for (HiViewObject c : children) {
			size += c.getSize();
		}
		return size;
	}

	public boolean hasSize() {
		return getSize() > 0;
	}

	// ------ collaboration graph ------

	/**
	 * The collaboration graph of this node: its children as nodes, and an edge from one child to
	 * another whenever an entity at or below the first depends on an entity at or below the
	 * second, weighted by the number of such dependencies. Built on first use and again after
	 * the children change; null when build is false and it has not been built.
	 */
	public HiGraph getGraph(boolean build) {
		// A stale graph is not cleared, so getGraph(false) may return an outdated graph.
		if ((graph == null || !graphValid) && build) {
			graph = buildGraph();
			graphValid = true;
		}
		return graph;
	}

	public HiGraph getGraph() {
		return getGraph(true);
	}

	public HiGraph getChildGraph(boolean build) {
		return getGraph(build);
	}

	public HiGraph getCollabGraph(boolean build) {
		return getGraph(build);
	}

	public boolean hasGraph(boolean build) {
		// With build true, the second call returns the graph the first call built, since it then
		// finds the graph valid.
		return getGraph(build) != null && !getGraph(build).isEmpty();
	}

	protected HiGraph buildGraph() {
		HiGraph g = new HiGraph();
		// Adding every child first makes children without any dependency appear as isolated nodes.
		for (HiViewObject child : children) {
			g.addNode(child);
		}
		for (HiViewObject child : children) {
			// addNode is called again for each child to get its key as the source of its edges.
			NodeKey from = g.addNode(child);
			for (EntityNode e : child.getEntities()) {
				NodeKey key = e.getNodeKey();
				if (key == null) {
					continue;
				}
				EdgeIterator out = key.getEdges(Edge.OUT);
				while (out.hasNext()) {
					Edge dep = out.next();
					// The context maps the target model node back to its view node; without a
					// context, or for a target not in the view, the dependency is dropped.
					HiViewObject target = context != null ? context.find(dep.to) : null;
					// Lifts the target to the child of this node that lies above it; targets
					// outside this node, and this node itself, give null and are dropped.
					HiViewObject end = target != null ? getChildOnPathTo(target) : null;
					// Dependencies between entities under the same child add no self edge.
					if (end != null && end != child) {
						Edge edge = from.addEdgeTo(g.addNode(end));
						// Each dependency adds its weight, but at least 1, so weights 3 and 0 on
						// two dependencies between the same children sum to 4.
						edge.setWeight(edge.getWeight() + Math.max(1, dep.getWeight()));
						// Type masks are ORed, so the edge shows every kind of dependency it
						// merges; the single type is taken from the first dependency while the
						// edge's type still reads -1.
						edge.setTypeMask(edge.getTypeMask() | dep.getTypeMask());
						if (edge.getType() == -1) {
							edge.setType(dep.getType());
						}
					}
				}
			}
		}
		return g;
	}

	/** Tells that the tree below this node changed: every collaboration graph below is built again. */
	public void fireChanged() {
		// Clears this node and, through the recursion, every node below it; each invalidateGraph
		// call then walks up, so the ancestors of this node are marked stale too.
		graphValid = false;
		for (HiViewObject c : children) {
			c.fireChanged();
		}
		invalidateGraph();
	}

	/** Marks the collaboration graphs of this node and its ancestors to be built again. */
	public void invalidateGraph() {
		// Ancestors must go stale as well, because each of their graphs counts the dependencies of
		// entities anywhere below them.
		for (HiViewObject n = this; n != null; n = n.parent) {
			n.graphValid = false;
		}
	}

	private void invalidateParentGraph() {
		if (parent != null) {
			parent.invalidateGraph();
		}
	}

	// ------ state ------

	/** Flag bit n set gives 1, else 0. */
	public int getFlag(int n) {
		// n is a bit position, not one of the FLAG_ masks: getFlag(3) reads the same bit as
		// FLAG_EXPANDED (8).
		return (flags >> n) & 1;
	}

	public void setFlag(int n, boolean on) {
		// Java uses only the low five bits of the shift count for an int, so n of 32 or more wraps
		// around to a lower bit.
		flags = on ? flags | (1 << n) : flags & ~(1 << n);
	}

	public int getFlags() {
		return flags;
	}

	private boolean bit(int mask) {
		return (flags & mask) != 0;
	}

	private void bit(int mask, boolean on) {
		// Setting or clearing a flag never invalidates graphs.
		flags = on ? flags | mask : flags & ~mask;
	}

	public boolean isExcluded() {
		return bit(FLAG_EXCLUDED);
	}

	public void setExcluded(boolean excluded) {
		bit(FLAG_EXCLUDED, excluded);
	}

	public boolean isIncluded() {
		return !isExcluded();
	}

	public boolean isExcludable() {
		// The root cannot be excluded, and a node that is already excluded does not count as
		// excludable again.
		return !isRoot() && !isExcluded();
	}

	public boolean isHidden() {
		return bit(FLAG_HIDDEN);
	}

	public void setHidden(boolean hidden) {
		bit(FLAG_HIDDEN, hidden);
	}

	public boolean isVisible() {
		// A hidden node anywhere up the chain makes this node invisible, even when its own flag is
		// clear.
		for (HiViewObject n = this; n != null; n = n.parent) {
			if (n.isHidden()) {
				return false;
			}
		}
		return true;
	}

	public boolean isMarked() {
		return bit(FLAG_MARKED);
	}

	public void setMarked(boolean marked) {
		bit(FLAG_MARKED, marked);
	}

	public boolean isExpanded() {
		return bit(FLAG_EXPANDED);
	}

	/** Whether the node is opened forward, toward its children: the same as {@link #isExpanded()}. */
	public boolean isForward() {
		return isExpanded();
	}

	public void setExpanded(boolean expanded) {
		bit(FLAG_EXPANDED, expanded);
	}

	public boolean isAdded() {
		return bit(FLAG_ADDED);
	}

	public boolean isDeleted() {
		return bit(FLAG_DELETED);
	}

	/** A level value kept for the node (layering level, depth level, ...) by index. */
	public int getLevel(int index) {
		// Apart from Java's own bounds check there is none, so the index must be 0 to 7.
		return levels[index];
	}

	public void setLevel(int index, int value) {
		levels[index] = value;
	}

	public int getLevel() {
		return getDepth();
	}

	/** The filter state kept for the node at the given index. */
	public int getFilterState(int index) {
		return filterStates[index];
	}

	public void setFilterState(int index, int state) {
		filterStates[index] = state;
	}

	// ------ properties and metrics ------

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public void setProperty(Object key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/** The value of the metric for this node, or null when it has not been measured. */
	public MetricValue getMetricValue(Object metric) {
		return metrics.get(metric);
	}

	public MetricValue getMetricValue(Metric metric) {
		return metrics.get(metric);
	}

	/** Records the value of a metric for this node. */
	public void setMetricValue(Metric metric, Number value) {
		// Replaces any earlier value for the metric; resetMetric removes it.
		metrics.put(metric, new MetricValue(metric, value));
	}

	public Measure getMeasure(Metric metric) {
		MetricValue v = metrics.get(metric);
		// An unmeasured metric gives a fresh empty value rather than null. That value is not
		// stored, so getMetricValue still returns null afterwards.
		return v != null ? v : new MetricValue(metric, null);
	}

	public Measure getMeasurement(Measure measure) {
		// Only a MetricValue measure is looked up by its metric; any other measure is returned
		// unchanged.
		return measure instanceof MetricValue ? getMeasure(((MetricValue) measure).getMetric()) : measure;
	}

	public List<Object> getMeasuredMetrics() {
		// Returns a snapshot that callers cannot change; metrics measured later do not show up in
		// it.
		return Collections.unmodifiableList(new ArrayList<Object>(metrics.keySet()));
	}

	/** The metrics of this node for the range. */
	public DependencyMetrics getMetrics(Range range) {
		return range.getMetrics(this, true, true);
	}

	public DependencyMetrics metrics(Range range) {
		return getMetrics(range);
	}

	// ------ moving ------

	/** Whether the user may move the node elsewhere. */
	public boolean isMovable() {
		return !isRoot();
	}

	/** Why the node cannot be moved under the target, or null when it can. */
	protected String getMoveBlockReason(com.miretra.foundation.dependency.ViewNode target) {
		if (!isMovable()) {
			return "This node is not movable.";
		}
		// isAncestorOf(target) is true when the target lies below this node; moving the node there
		// would make it its own ancestor.
		if (target == this || isAncestorOf(target)) {
			return "A node cannot move below itself.";
		}
		return null;
	}

	/** Why the node cannot be moved under the target, or null when it can. */
	public String checkMove(com.miretra.foundation.dependency.ViewNode target, Object unused) {
		return getMoveBlockReason(target);
	}

	// ------ restructuring state ------

	private String originalName;
	private HiViewObject originalParent;
	private HiViewObject original;
	private boolean inserted;
	private boolean activeFolder;
	private boolean visited;
	private String alias;
	private String annotation;
	private List<Edge> addedEdges;
	private List<Edge> removedEdges;
	private List<HiViewObject> hidden;
	private List<HiViewObject> unhidden;
	private List<HiViewObject> hiddenTargets;
	private final Map<Integer, Integer> states = new HashMap<Integer, Integer>();

	/** Remembers the current name and parent as the original ones, before a restructuring changes them. */
	public void markOriginal() {
		// Only the first call records; later calls keep the name and parent from before the first
		// change.
		if (originalName == null) {
			originalName = getName();
			originalParent = parent;
		}
	}

	/** Whether the node was made by a restructuring (added or inserted). */
	public boolean isNew() {
		return isAdded() || inserted;
	}

	public boolean isInserted() {
		return inserted;
	}

	public void setInserted(boolean inserted) {
		this.inserted = inserted;
	}

	/** A folder that holds moved items and stands for no model element. */
	public boolean isActiveFolder() {
		return activeFolder;
	}

	public void setActiveFolder(boolean activeFolder) {
		this.activeFolder = activeFolder;
	}

	/** Whether the node sits under another parent than its original one (or, deep, any ancestor does). */
	public boolean isMoved(boolean deep) {
		// A node never marked with markOriginal has no original parent and counts as unmoved; with
		// deep, each ancestor is then asked in turn.
		if (originalParent != null && originalParent != parent) {
			return true;
		}
		return deep && parent != null && parent.isMoved(true);
	}

	/** Whether the node (or, deep, an ancestor) carries another name than its original one. */
	public boolean isRenamed(boolean deep) {
		// With deep, a renamed ancestor also counts, because it changes this node's qualified
		// name.
		if (originalName != null && !originalName.equals(getName())) {
			return true;
		}
		return deep && parent != null && parent.isRenamed(true);
	}

	/** The original name (qualified when asked), the current one when it never changed. */
	public String getOriginalName(boolean qualified) {
		if (originalName == null) {
			return qualified ? getQualifiedName(true) : getName();
		}
		// The qualified original name is built from the original parent's own original qualified
		// name, stopping at a top-level parent. Foo in package a, renamed to Bar, gives a.Foo, and
		// a moved class is named under its old parent.
		if (!qualified || originalParent == null || originalParent.isRoot()) {
			return originalName;
		}
		return originalParent.getOriginalName(true) + originalParent.getSeparator() + originalName;
	}

	public String getOldName(boolean qualified) {
		return getOriginalName(qualified);
	}

	/** The node this one was copied from in the base view; null for a node the restructuring made. */
	public HiViewObject getOriginal(boolean followChain) {
		if (original == null) {
			// A node with no recorded original is its own original, unless a restructuring made
			// it, in which case it has none.
			return isNew() ? null : this;
		}
		// followChain follows the original links to the end of the chain; without it, only one
		// step is taken.
		return followChain && original.original != null ? original.getOriginal(true) : original;
	}

	public void setOriginal(HiViewObject original) {
		this.original = original;
	}

	/** The model node behind this view node: the original one. */
	public HiViewObject getModelNode() {
		HiViewObject o = getOriginal(true);
		// A new node has no original, so it stands for itself.
		return o != null ? o : this;
	}

	public boolean hasAlias() {
		return alias != null;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean hasAnnotation() {
		return annotation != null;
	}

	public String getAnnotation() {
		return annotation;
	}

	public boolean hasAttribute() {
		return annotation != null;
	}

	public String getAttribute() {
		return annotation;
	}

	/** Sets the annotation of the node; null clears it. */
	public void setAttribute(String annotation) {
		this.annotation = annotation;
	}

	/** Adds a dependency from this node to the target (between their model graph nodes). */
	public void addLink(com.miretra.foundation.dependency.ViewNode target) {
		// Only entity nodes have model graph keys; if either end is any other node, nothing is
		// added or recorded.
		NodeKey from = graphKey(this);
		NodeKey to = graphKey((HiViewObject) target);
		// An existing edge is left alone, so a repeated link adds neither an edge nor a record.
		if (from != null && to != null && from.getEdgeTo(to) == null) {
			Edge e = from.addEdgeTo(to);
			if (addedEdges == null) {
				addedEdges = new ArrayList<Edge>();
			}
			addedEdges.add(e);
			// The model graph changed, so every collaboration graph of the view is marked stale,
			// from the root down.
			invalidateAll();
		}
	}

	/** Removes the dependency from this node to the target. */
	public void removeLink(com.miretra.foundation.dependency.ViewNode target) {
		NodeKey from = graphKey(this);
		NodeKey to = graphKey((HiViewObject) target);
		Edge e = from != null && to != null ? from.getEdgeTo(to) : null;
		if (e != null) {
			// The edge is detached from the model graph but stays listed in removedEdges.
			e.detach();
			if (removedEdges == null) {
				removedEdges = new ArrayList<Edge>();
			}
			removedEdges.add(e);
			invalidateAll();
		}
	}

	private static NodeKey graphKey(HiViewObject n) {
		return n instanceof EntityNode ? ((EntityNode) n).getNodeKey() : null;
	}

	private void invalidateAll() {
		// Without a context nothing is marked stale, not even this node's own graph.
		if (context != null) {
			context.root.fireChanged();
		}
	}

	/** The links a restructuring added from this node, or null. */
	public List<Edge> getAddedEdges() {
		return addedEdges;
	}

	/** The links a restructuring removed from this node, or null. */
	public List<Edge> getRemovedEdges() {
		return removedEdges;
	}

	/** Hides the child: it leaves the children and is kept in the hidden list. */
	public void hide(HiViewObject child) {
		// Only a direct child can be hidden. It keeps its context and registration, because detach
		// leaves them unchanged.
		if (child.parent == this) {
			child.detach();
			if (hidden == null) {
				hidden = new ArrayList<HiViewObject>();
			}
			hidden.add(child);
			// Hiding a child again after unhide takes it off the unhidden list, so it appears in
			// only one of the two lists.
			if (unhidden != null) {
				unhidden.remove(child);
			}
		}
	}

	/** Shows a hidden child again. */
	public void unhide(HiViewObject child) {
		// Only a child found in the hidden list is shown again; addChild appends it as the last
		// child, so its position may change, and the graphs are invalidated.
		if (hidden != null && hidden.remove(child)) {
			addChild(child);
			if (unhidden == null) {
				unhidden = new ArrayList<HiViewObject>();
			}
			unhidden.add(child);
		}
	}

	/** The hidden children, or null. */
	public List<HiViewObject> getHidden() {
		return hidden;
	}

	/** The children shown again after being hidden, or null. */
	public List<HiViewObject> getUnhidden() {
		return unhidden;
	}

	/** The nodes whose dependencies on this node are hidden, or null. */
	public List<HiViewObject> getHiddenTargets() {
		return hiddenTargets;
	}

	public void addHiddenTarget(HiViewObject target) {
		if (hiddenTargets == null) {
			hiddenTargets = new ArrayList<HiViewObject>();
		}
		hiddenTargets.add(target);
	}

	/** Clears the visited mark (and, deep, the marks of the nodes below). */
	public void clearMarks(boolean deep) {
		// Clears only the visited mark; flags such as FLAG_MARKED are untouched.
		visited = false;
		if (deep) {
			for (HiViewObject c : children) {
				c.clearMarks(true);
			}
		}
	}

	/** Marks the node visited (and, deep, the nodes below). */
	public void setVisited(boolean on, boolean deep) {
		visited = on;
		if (deep) {
			for (HiViewObject c : children) {
				c.setVisited(on, true);
			}
		}
	}

	public boolean isVisited() {
		return visited;
	}

	/** A state value kept for the node under a key (a highlight, an overlay...); 0 when unset. */
	public int getState(int key) {
		Integer v = states.get(key);
		// An unset key reads as 0, so a state set to 0 and one never set look the same.
		return v != null ? v : 0;
	}

	public void setState(int key, int value) {
		states.put(key, value);
	}

	public int getHighlight(int key) {
		return getState(key);
	}

	/** Whether the node still belongs to a view. */
	public boolean isValid() {
		// A node taken out of its view has a null context and is invalid; so is a node whose view
		// has been disposed.
		return context != null && !(context instanceof HiViewContext && ((HiViewContext) context).isDisposed());
	}

	/** The top of the tree the node belongs to. */
	public HiViewObject getOwner() {
		HiViewObject top = this;
		while (top.parent != null) {
			top = top.parent;
		}
		return top;
	}

	/** The node at or below this one that stands for the key (a graph node, say), or null. */
	public HiViewObject lookup(Object key) {
		HiViewObject n = context != null ? context.find(key) : null;
		// Finds the node anywhere in the view, then keeps it only when it lies at or below this
		// node.
		return n != null && n.isWithin(this) ? n : null;
	}

	/** The view the node belongs to, as a model. */
	public HiViewContext getOwnerModel() {
		return getContext();
	}

	public Object getCached(Object key) {
		return getProperty(key);
	}

	public void putCached(Object key, Object value) {
		setProperty(key, value);
	}

	/** Detaches the node and takes it out of its view; with keepChildren its children move up to its parent. */
	public void remove(boolean keepChildren, View view) {
		HiViewObject p = parent;
		if (keepChildren && p != null) {
			// The children are copied first, because each addChild detaches a child from this
			// node's list while the list is being walked; the children are appended after the
			// parent's current children.
			for (HiViewObject c : new ArrayList<HiViewObject>(children)) {
				p.addChild(c);
			}
		}
		// This node is then detached and, with any remaining subtree, taken out of the view; with
		// keepChildren and a parent, no children remain.
		remove();
	}

	/** Clears the restructuring state of the node. */
	public void reset() {
		// Only the restructuring state is cleared: the original link, the visited mark, the flags,
		// the properties and the metrics stay.
		originalName = null;
		originalParent = null;
		inserted = false;
		activeFolder = false;
		alias = null;
		annotation = null;
		addedEdges = null;
		removedEdges = null;
		hidden = null;
		unhidden = null;
		hiddenTargets = null;
		states.clear();
		invalidateGraph();
	}

	/** Clears the restructuring state of every node of the tree. */
	public static void resetTree(HiViewObject root) {
		root.reset();
		for (HiViewObject c : root.children) {
			// Resets each parent before its children; every reset also walks up, invalidating
			// graphs.
			resetTree(c);
		}
	}

	/** Marks every collaboration graph of the tree to be built again. */
	public static void refresh(HiViewObject root) {
		root.fireChanged();
	}

	// ------ reports ------

	/** The type code under which reports file the node. */
	public int getTypeId() {
		return typeCode();
	}

	/** The node as the JSON viewer commands carry it. */
	public NodeJson toNodeJson() {
		NodeJson json = new NodeJson(getSeparator());
		json.setPattern(getQualifiedName(false));
		json.setType(kind());
		json.setId(getId());
		return json;
	}

	/** How new the node is: the given top value when a restructuring made it, 1 when it moved or was renamed, else 0. */
	public int getNewness(int newValue, boolean deep) {
		// With newValue 2, an added or inserted node gives 2, a moved or renamed node gives 1, and
		// any other node gives 0; deep also counts moves and renames of ancestors.
		if (isNew()) {
			return newValue;
		}
		return isMoved(deep) || isRenamed(deep) ? 1 : 0;
	}

	/** The view of the node together with its definition. */
	public Hierarchy getHierarchy() {
		HiViewContext hv = getContext();
		return hv != null ? hv.getHierarchy() : null;
	}

	public boolean hasQualifiedName() {
		return !isRoot();
	}

	/** Whether the other node stands for the same thing: the same kind and qualified name. */
	public boolean isSameAs(HiViewObject other) {
		// The qualified names include holders, so the same class shown under different holder
		// folders does not match.
		return other != null && kind().equals(other.kind()) && getQualifiedName(true).equals(other.getQualifiedName(true));
	}

	/** The nodes from the ancestor down to this node, both included; null when the node is not within it. */
	public List<HiViewObject> getPathFrom(HiViewObject ancestor) {
		List<HiViewObject> path = new ArrayList<HiViewObject>();
		for (HiViewObject n = this; n != null; n = n.parent) {
			// Each node is put in front of the list on the way up, so the path runs from the top.
			// For ancestor a and node a.b.c the path is a, b, c; a null ancestor, or one not above
			// this node, gives null.
			path.add(0, n);
			if (n == ancestor) {
				return path;
			}
		}
		return null;
	}

	public List<HiViewObject> pathFrom(HiViewObject ancestor) {
		return getPathFrom(ancestor);
	}

	/** Whether the node can be reached from the given node down the tree. */
	public boolean isReachableFrom(HiViewObject start) {
		return isWithin(start);
	}

	/** The view the node belongs to, as a tree. */
	public View getTree() {
		return context;
	}

	/** The nodes of the view that the entities at and below this node depend on or are used by. */
	public List<HiViewObject> getLinkedNodes() {
		List<HiViewObject> result = new ArrayList<HiViewObject>();
		if (context == null) {
			return result;
		}
		for (EntityNode e : getEntities()) {
			NodeKey key = e.getNodeKey();
			if (key == null) {
				continue;
			}
			// Looks at both edge directions of each entity's model node and maps the far end of
			// each edge back to a view node.
			for (int dir = 0; dir < 2; dir++) {
				for (Edge edge : key.edgeList(dir)) {
					HiViewObject other = context.find(edge.getEndKey((byte) dir));
					// Skips nodes at or below this node, nodes not found in the view, and repeats;
					// repeats are found by scanning the result list.
					if (other != null && !other.isWithin(this) && !result.contains(other)) {
						result.add(other);
					}
				}
			}
		}
		return result;
	}

	/** Forgets the value of the metric, so it is measured again. */
	public void resetMetric(Metric metric) {
		metrics.remove(metric);
	}

	/** Whether some children are hidden. */
	public boolean hasFilteredContents() {
		return hidden != null && !hidden.isEmpty();
	}

	/** Tells that the node changed; its collaboration graphs are built again. */
	public void setChanged(boolean changed) {
		if (changed) {
			fireChanged();
		}
	}

	/** Adds a folder of that name below this node and returns it. */
	public HiViewObject addFolder(String name) {
		// Goes through addChild, so the new folder is appended last, takes this node's context,
		// and the graphs above are invalidated.
		HiViewObject folder = new com.miretra.foundation.dependency.nodes.FolderNode(name);
		addChild(folder);
		return folder;
	}

	/** Adds an extension of that name below this node and returns it. */
	public HiViewObject addExtension(String name) {
		HiViewObject extension = new com.miretra.foundation.dependency.nodes.ExtensionNode(name);
		addChild(extension);
		return extension;
	}

	public boolean isPopulated() {
		return hasChildren();
	}

	/** A placeholder stands for a name the model could not resolve. */
	public boolean isPlaceholder() {
		return !isResolved();
	}

	/** What the node holds: its children. */
	public HiNode.Content getContent() {
		// The lambda calls getChildren each time it is used, so the content reflects later changes
		// to the children.
		return this::getChildren;
	}

	/**
	 * Whether tidying applies: some children are containers while others are plain items, so the
	 * items can be moved into a container of their own. With deep, any node below counts too.
	 */
	public boolean canTidy(boolean deep) {
		boolean containers = false;
		boolean items = false;
		for (HiViewObject c : children) {
			// Being a container depends on having children, so empty folders count as plain items
			// here.
			if (c.isContainer()) {
				containers = true;
			} else {
				items = true;
			}
		}
		if (containers && items) {
			return true;
		}
		if (deep) {
			for (HiViewObject c : children) {
				if (c.canTidy(true)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the nodes this node depends on or is used by all show in the view: none of them is
	 * hidden and every node above each is expanded.
	 */
	public boolean isDependentsExposed() {
		for (HiViewObject n : getLinkedNodes()) {
			if (!n.isVisible()) {
				return false;
			}
			// Checks every ancestor of each linked node short of the root; the linked node itself
			// does not need to be expanded.
			for (HiViewObject p = n.parent; p != null && !p.isRoot(); p = p.parent) {
				if (!p.isExpanded()) {
					return false;
				}
			}
		}
		return true;
	}

	/** The node standing for this one in its parent's collaboration graph; null for the root. */
	public com.miretra.foundation.graph.GraphNode getGraphNode() {
		// Builds the parent's graph if it is stale, then looks this node up by its key.
		return parent == null ? null : parent.getGraph(true).find(getKey());
	}

	/** Marks the node (see {@link #isMarked()}) and keeps the mark's text, under the key "mark". */
	public void applyMark(String mark) {
		setMarked(true);
		// The text is kept as the property mark, so clearing that property removes the text but
		// leaves the marked flag set.
		setProperty("mark", mark);
	}

	/** The node as an item of the model: the model node behind it (see {@link #getModelNode()}). */
	public HiViewObject getModelItem() {
		return getModelNode();
	}

	/** The number of children (the codemap's short name). */
	public int au() {
		return getChildCount();
	}

	/** The children (the codemap's short name). */
	public NodeIterator as() {
		return getChildren();
	}

	/** The container of the node (the codemap's short name). */
	public HiViewObject ah() {
		return getContainer();
	}

	/** Whether the node can be navigated to: it hangs below the root of its view. */
	public boolean hasPath() {
		return !isRoot() && isAttached();
	}

	/** Whether children of the node were cut from the view (hidden), so it shows less than it holds. */
	public boolean isPruned() {
		return hasFilteredContents();
	}

	/** Whether the node is an entity nested in another entity (an inner class, say). */
	public boolean isNested() {
		// A member entity below a non-entity folder does not count as nested.
		return isEntity() && parent != null && parent.isEntity();
	}

	// ------ attributes ------

	private final Map<Object, Attribute> attributes = new LinkedHashMap<Object, Attribute>();

	/** Keeps the attribute under its key. */
	public void setAttribute(Attribute attribute) {
		// An attribute with a key already present replaces the earlier one but keeps its place in
		// the order.
		attributes.put(attribute.getKey(), attribute);
	}

	/**
	 * The attribute for the key, or null; a metric measured on the node (a metric, or the key of one
	 * by its name) gives its value as the current one and as the item's own (kind 1, which the
	 * metric columns read).
	 */
	public Attribute getAttribute(Object key) {
		Attribute a = attributes.get(key);
		// The fallback applies only to AttributeKey keys. The attribute it makes is not stored, so
		// each call builds a new one, and its current and own values are both the metric's value.
		if (a == null && key instanceof AttributeKey) {
			MetricValue v = metrics.get(key);
			if (v != null) {
				String name = ((AttributeKey) key).getName();
				a = new Attribute(new AttributeKey(name), name, new AttributeValue(v.getValue(), v.getValue()));
			}
		}
		return a;
	}

	/** The attribute at the index, in the order set, or null. */
	public Attribute getAttribute(int index) {
		// The values are copied in set order on each call to reach the index.
		return index >= 0 && index < attributes.size() ? new ArrayList<Attribute>(attributes.values()).get(index) : null;
	}

	/** The node's values for the attribute, or null. */
	public AttributeValue getAttributeValue(Attribute attribute) {
		Attribute own = attributes.get(attribute.getKey());
		// Looks up by the given attribute's key, so the answer comes from the node's own attribute
		// under that key, not from the one passed in.
		return own != null ? own.getAttributeValue() : null;
	}

	/** The node's value for the measure's metric, by name; null when not measured. */
	public AttributeValue getMeasureValue(Measure measure) {
		for (Map.Entry<Object, MetricValue> e : metrics.entrySet()) {
			// Matches by name, not by metric object; if two metrics share a name, HashMap order
			// decides which one wins.
			if (e.getValue().getName().equals(measure.getName())) {
				return new AttributeValue(e.getValue().getValue());
			}
		}
		return null;
	}

	// ------ JSON ------

	/** Writes the fields of the node into the JSON object being written. */
	public void writeJson(JsonGenerator g) {
		// Writes only name and value pairs, so the caller must already have opened a JSON object;
		// outside one, the generator throws.
		writeJsonHeader(g);
		writeJsonDetails(g);
	}

	/** Writes the identifying fields: id, name and type. */
	public void writeJsonHeader(JsonGenerator g) {
		g.write("id", getId());
		g.write("name", getName());
		g.write("type", getTypeName());
	}

	public void writeJsonPattern(JsonGenerator g, String key) {
		g.write(key, getPattern(false));
	}

	/** Writes the descriptive fields: qualified name, size and whether it has children. */
	public void writeJsonDetails(JsonGenerator g) {
		g.write("qualifiedName", getQualifiedName(true));
		// getSize walks the whole subtree on every write.
		g.write("size", getSize());
		g.write("hasChildren", hasChildren());
	}

	public void writeId(JsonGenerator g) {
		g.write("id", getId());
	}

	public void writePattern(JsonGenerator g, String key) {
		writeJsonPattern(g, key);
	}

	public void writeDisplayName(JsonGenerator g, String key) {
		g.write(key, getDisplayName(false));
	}

	public void writeProperties(JsonGenerator g) {
		writeJsonDetails(g);
	}

	public void writeAttributes(JsonGenerator g) {
		// Unlike writeJsonDetails, this writes the qualified name without holders.
		g.write("qualifiedName", getQualifiedName(false));
	}

	@Override
	public String toString() {
		// Uses the qualified name with holders, the same as getQualifiedName().
		return getQualifiedName(true);
	}
}
