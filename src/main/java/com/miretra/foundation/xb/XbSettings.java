/*
 * A built model that also holds the results of its build and the settings its views are shown
 * with. refresh and update compare the node keys before and after a rebuild and store the
 * difference in Build. applyTransformations renames top-level items after a rebuild. The usage
 * model, relation naming and summarizer have defaults that call every dependency "uses", and the
 * language replaces them through the setters. Count methods walk the graph's nodes, which may be
 * NodeKeys or plain objects, and they return 0 when there is no graph.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Dependency;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EdgeSummarizer;
import com.miretra.foundation.hiView.RelationNaming;
import com.miretra.foundation.hiView.UsageModel;
import com.miretra.foundation.layering.NameValidator;
import com.miretra.foundation.modules.MSModule;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.ReplacementRule;
import com.miretra.util.pattern.TransformationSet;
import com.miretra.util.progress.TaskMonitor;
import com.miretra.util.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A built model with what its build left behind (issues, name clashes, excluded items, the
 * changes of the last rebuild). It also holds the settings the views of the model are shown with (how names are displayed, how dependencies
 * are named and classified); the language that builds the model sets them, and by default every
 * dependency is a plain "uses".
 */
public class XbSettings extends XbModel {

	public final Flags flags = new Flags();

	/**
	 * Every issue added, errors and warnings alike; errorCount counts only those added as errors.
	 */
	private final List<Object> issues = new ArrayList<Object>();
	private final List<Object> clashes = new ArrayList<Object>();
	private final List<Object> excluded = new ArrayList<Object>();
	private final Build build = new Build();
	private TransformationSet transformations;
	private boolean active = true;
	private boolean pristine = true;
	private boolean incremental;
	private int errorCount;
	private int displayMode = MSModule.FULL;
	/**
	 * Default: every dependency gets usage 0 and every usage is labelled "uses".
	 */
	private UsageModel usageModel = new UsageModel() {
		@Override
		public int classify(Dependency dependency) {
			return 0;
		}

		@Override
		public String getLabel(int usage) {
			return "uses";
		}
	};
	private RelationNaming relationNaming = new RelationNaming() {
		@Override
		public String relationOf(Edge edge) {
			return "uses";
		}

		@Override
		public String nameOf(String relation) {
			return relation;
		}
	};
	private final NameValidator.Rules namingRules = new NameValidator.Rules('.');
	/**
	 * The lambda reads the relationNaming field each time it runs, so a later setRelationNaming
	 * also changes the summaries. The weight is shown as at least 1: an edge of weight 3 gives
	 * "uses (3)", and one of weight 0 gives "uses (1)".
	 */
	private EdgeSummarizer summarizer = edge -> relationNaming.nameOf(relationNaming.relationOf(edge)) + " ("
			+ Math.max(1, edge.getWeight()) + ")";

	public XbSettings(Graph graph, Object source) {
		super(graph, source);
		// The starting keys are noted so that the first update reports the changes since
		// construction.
		this.build.keys = keysOf(graph);
	}

	/**
	 * A model over a collaboration graph: a {@link Graph} is taken as it is, any other is copied
	 * into one (a node for each of its objects, and its edges with their types and weights).
	 */
	public XbSettings(com.miretra.foundation.graph.CollabGraph graph, Object source) {
		// A Graph is shared, not copied, so changes to the model change the caller's graph too.
		this(graph instanceof Graph ? (Graph) graph : copyOf(graph), source);
	}

	private static Graph copyOf(com.miretra.foundation.graph.CollabGraph from) {
		Graph to = new Graph();
		java.util.Map<NodeKey, NodeKey> copies = new java.util.HashMap<NodeKey, NodeKey>();
		// Each node is mapped to its copy so that the edges below can be attached to the copies;
		// node data is carried over as is.
		for (NodeKey n : from.getNodes()) copies.put(n, to.addNode(n.object));
		for (java.util.Iterator<Edge> it = from.getEdges(); it.hasNext();) {
			Edge e = it.next();
			Edge copy = copies.get(e.from).addEdgeTo(copies.get(e.to));
			// Only each edge's type and weight are carried over to the copy.
			copy.setType(e.getType());
			copy.setWeight(e.getWeight());
		}
		return to;
	}

	/**
	 * Links two nodes with a dependency of the given kind, adding the kind to an existing edge
	 * between them.
	 */
	public static Edge link(NodeKey from, NodeKey to, int flags) {
		Edge edge = from.addEdgeTo(to);
		// The flags are added to an edge that may already be there, so kinds build up and are
		// never replaced.
		edge.setFlag(flags, true);
		return edge;
	}

	/**
	 * How module-qualified names are shown (see {@link MSModule#formatForDisplay(String, int)}).
	 */
	public int getDisplayMode() {
		return this.displayMode;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	public UsageModel getUsageModel() {
		return this.usageModel;
	}

	public void setUsageModel(UsageModel model) {
		this.usageModel = model;
	}

	public RelationNaming getRelationNaming() {
		return this.relationNaming;
	}

	public void setRelationNaming(RelationNaming naming) {
		this.relationNaming = naming;
	}

	/** The rules new names of the model's items keep (a rename checks them). */
	public NameValidator.Rules getNamingRules() {
		return this.namingRules;
	}

	public EdgeSummarizer getSummarizer() {
		return this.summarizer;
	}

	public void setSummarizer(EdgeSummarizer summarizer) {
		this.summarizer = summarizer;
	}

	/**
	 * A model whose source can rebuild it in place is refreshed rather than loaded again.
	 */
	public boolean isReusable() {
		// These two conditions are the same ones that refresh dispatches on; a source accepted
		// here is one refresh can rebuild, so the two checks must be changed together.
		return this.source instanceof XbSource || (this.source instanceof XBuilder && this instanceof XBase);
	}

	public boolean isIncremental() {
		return this.incremental;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setPristine(boolean pristine) {
		this.pristine = pristine;
	}

	public boolean isPristine() {
		return this.pristine;
	}

	/**
	 * True when the given transformations differ from those the model was last built with.
	 */
	public boolean needsTransformation(TransformationSet set) {
		// A null set never needs applying. Example: after construction transformations is null, so
		// any non-null set gives true until applyTransformations has stored an equal one.
		return set != null && !set.equals(this.transformations);
	}

	/**
	 * Takes the transformations on and rebuilds the model with them: each top-level item is named as
	 * the first transformation that changes its real name says, else by its real name.
	 */
	public void applyTransformations(TransformationSet set, Task task) {
		// The set is stored before refresh, so that a rebuild made by refresh already sees it.
		this.transformations = set;
		refresh();
		for (Object o : nodes()) {
			Object data = o instanceof NodeKey ? ((NodeKey) o).data : o;
			// Only items that are top classes and also report a real name are renamed; the name
			// always starts from the real name, so applying a set twice does not stack renames.
			if (data instanceof Item && data instanceof TransformedItem && ((Item) data).isTopClass())
				((Item) data).setName(transform(((TransformedItem) data).getRealName()));
		}
	}

	private String transform(String name) {
		// Rules are tried in the order of the set's lines, and lines whose template is not a
		// replacement rule are skipped.
		for (ParsedLine line : transformations.getLines()) {
			if (line.getTemplate() instanceof ReplacementRule) {
				String out = ((ReplacementRule) line.getTemplate()).replace(name, null).toString();
				// The first rule that changes the name wins. Example: if rule 1 leaves "a.B" as it
				// is and rule 2 gives "x.B", the result is "x.B" and any later rules are not
				// tried.
				if (!out.equals(name))
					return out;
			}
		}
		return name;
	}

	public TransformationSet getTransformations() {
		return this.transformations;
	}

	/**
	 * Rebuilds the model from its source, when the source can do that, and records what changed.
	 */
	public void refresh() {
		// The keys are taken before the rebuild; a source that cannot rebuild leaves the graph as
		// it was, and the delta then shows no change.
		Collection<Object> before = keysOf(this.graph);
		if (this.source instanceof XbSource) {
			((XbSource) this.source).build(this, null);
		} else if (this.source instanceof XBuilder && this instanceof XBase) {
			((XBuilder) this.source).build((XBase) this, new TaskMonitor("Refreshing model", false, false));
		}
		// The delta compares the keys before and after this rebuild, but build.keys is left
		// unchanged; only update moves the baseline forward.
		this.build.delta = new BuildDelta(before, keysOf(this.graph));
	}

	/**
	 * Notes the present state of the graph as the state the next rebuild is compared with.
	 */
	public void update() {
		Collection<Object> now = keysOf(this.graph);
		// The delta is measured from the keys noted at the last update, or at construction, and
		// the current keys then become the new baseline.
		this.build.delta = new BuildDelta(this.build.keys, now);
		this.build.keys = now;
	}

	public final Build getBuild() {
		return this.build;
	}

	/**
	 * The number of top classes: elements that report being top items.
	 */
	public int getTopClassCount() {
		int count = 0;
		for (Object o : nodes()) {
			// A node may be a NodeKey that wraps its data or the data itself, so it is unwrapped
			// before the type check.
			Object data = o instanceof NodeKey ? ((NodeKey) o).data : o;
			if (data instanceof Item && ((Item) data).isTopClass()) {
				count++;
			}
		}
		return count;
	}

	public int getErrorCount() {
		return this.errorCount;
	}

	public void addIssue(Object issue, boolean error) {
		this.issues.add(issue);
		if (error) {
			// Only issues added with error set to true are counted; the count is never lowered.
			this.errorCount++;
		}
	}

	public List<Object> getIssues() {
		return this.issues;
	}

	public void addClash(Object clash) {
		this.clashes.add(clash);
	}

	public List<Object> getClashes() {
		return this.clashes;
	}

	/**
	 * Takes the node, with its edges, out of the model; it is listed among the excluded items.
	 */
	public void exclude(NodeKey key) {
		// The node is listed before it is removed, so the excluded list keeps the key after it has
		// left the graph.
		this.excluded.add(key);
		key.remove();
	}

	public List<Object> getExcluded() {
		return this.excluded;
	}

	/**
	 * The number of elements whose names were changed by a transformation.
	 */
	public int countTransformed() {
		int count = 0;
		for (Object o : nodes()) {
			Object data = o instanceof NodeKey ? ((NodeKey) o).data : o;
			if (data instanceof TransformedItem && ((TransformedItem) data).isTransformed()) {
				count++;
			}
		}
		return count;
	}

	private Collection<?> nodes() {
		// A model with no graph behaves as an empty one, so the counts give 0 and the loops do
		// nothing.
		return this.graph == null ? new ArrayList<Object>() : this.graph.getNodes();
	}

	private static Collection<Object> keysOf(Graph graph) {
		List<Object> keys = new ArrayList<Object>();
		if (graph != null) {
			for (Iterator<?> i = graph.getNodes().iterator(); i.hasNext();) {
				Object o = i.next();
				// NodeKeys contribute their keys and other nodes contribute themselves; duplicates
				// are kept because the result is a list.
				keys.add(o instanceof NodeKey ? ((NodeKey) o).getKey() : o);
			}
		}
		return keys;
	}

	/**
	 * What the model may be written as.
	 */
	public static class Flags {
		private boolean lite;
		private boolean liteWritable = true;

		/**
		 * A lite model holds the dependencies between items but not their contents.
		 */
		public boolean isLite() {
			return this.lite;
		}

		public void setLite(boolean lite) {
			this.lite = lite;
		}

		/**
		 * Whether a lite copy may be written beside the full model.
		 */
		public boolean canWriteLite() {
			// A lite model can never write a lite copy, whatever liteWritable says; a full model
			// can write one unless setLiteWritable(false) was called.
			return !this.lite && this.liteWritable;
		}

		public void setLiteWritable(boolean writable) {
			this.liteWritable = writable;
		}
	}

	/**
	 * The last build of the model and what it changed.
	 */
	public static class Build {
		/**
		 * The node keys noted at the last update, or at construction; refresh leaves them as they
		 * are.
		 */
		Collection<Object> keys;
		/**
		 * Null until the first refresh or update.
		 */
		BuildDelta delta;

		/**
		 * The changes of the last rebuild, or null before any.
		 */
		public BuildDelta getDelta() {
			return this.delta;
		}
	}
}
