/*
 * Keeps the state one client view needs and renders it as the viewer's JSON. Commands arrive
 * through execute (or handleCommand), which resolves the model view, changes the expanded and
 * focus id sets, and then renders. Rendering walks the tree from the display root and descends
 * only into items whose ids are in expanded, unless a fixed depth is asked for.
 * calculateBuildIssues works apart from that state: it copies the stored build and attaches
 * tangle, XS, layering and new-dependency issues computed from the same view. The new-dependency
 * issues compare against the latest snapshot of the project's associated depot. The setters for
 * the structure map, build, layering, action lists and project feed these features and are called
 * after construction; newEdges reads the project's settings without a null check, so the project
 * is set before violations or new dependencies are requested.
 */
package com.brivimex.api.codemap;

import com.brivimex.api.commands.CollapseCommand;
import com.brivimex.api.commands.ExpandCommand;
import com.brivimex.api.commands.FindByExpressionCommand;
import com.brivimex.api.commands.FindByIdsCommand;
import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.commands.GetBuildIssuesCommand;
import com.brivimex.api.commands.GetChildrenCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.commands.SlicingCommand;
import com.brivimex.api.commands.SpotlightByRelationshipCommand;
import com.brivimex.api.data.BuildIssue;
import com.brivimex.api.data.BuildIssues;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.data.ViolationIssues;
import com.brivimex.api.model.View;
import com.brivimex.api.view.CommandResult;
import com.brivimex.api.view.ViewModel;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodePair;
import com.miretra.foundation.hiView.violation.DependencyViolation;
import com.miretra.foundation.hiView.violation.NodeViolation;
import com.miretra.foundation.hiView.views.ScopeRegistry;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.EdgeDependency;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LayeringDiagram;
import com.miretra.foundation.layering.runtime.LayeringProcessor;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.MetricsManager;
import com.miretra.foundation.restructuring.api.ActionLists;
import com.miretra.foundation.restructuring.engine.RestructuringHelper;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;

import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

/**
 * The codemap of one view the server keeps for its clients, under its view id: the model view it
 * shows (the view of its structure map), which of its items are expanded or in the spotlight,
 * and the build, layering and actions it was last generated with. It runs the view commands of
 * the clients (expand, collapse, slice, find, spotlight, children) and renders the result as the
 * viewer's JSON view model.
 */
public class CodemapManager implements ViewModel, View {

	/**
	 * Written as the version field at the start of every rendered view model.
	 */
	private static final String VERSION = "2.0";

	/**
	 * Returned by both getVid and getId, and written into every view model.
	 */
	private final int vid;
	/**
	 * Echoed into the view model; toString leaves it out when it is -1 or lower.
	 */
	private final int spotlightDepth;
	/**
	 * May be null; when it is bound to a view, that view takes precedence over the structure map's
	 * context in getHiView.
	 */
	private final RestructuringHelper restructuringHelper;

	/**
	 * Its context is the model view getHiView falls back to when the helper has none.
	 */
	private LevelizedStructureMap structureMap;
	/**
	 * Null until a build is set; render writes its bid, or -1 when there is none, and
	 * calculateBuildIssues works on a copy of it.
	 */
	private BuildResult buildResult;
	/**
	 * Only its name is rendered, under spotlight, and only when it is set.
	 */
	private RuntimeLayering spotlightLayering;
	/**
	 * Without it, calculateBuildIssues skips violations even when they are asked for.
	 */
	private LayeringSystem layeringSystem;
	private ActionLists actionLists;
	/** The project the build was made from; the depot it is associated with holds its baseline. */
	private ModelLoader project;
	/**
	 * The checks of the view's tangles (the metric set's own thresholds: any tangle in a container
	 * is excess) and of its XS offenders (the pack's XS configuration, made on first use). They
	 * are kept, as the values they measure are kept on the items under their metrics.
	 */
	private final MetricsManager tangleCheck = new MetricsManager(new MetricSet(new ScopeRegistry()));
	private MetricsManager xsCheck;
	/**
	 * Only echoed into the view model as the incremental flag.
	 */
	private boolean incremental;

	/** Ids of the items shown open; the root is always open. */
	private final Set<Long> expanded = new HashSet<>();
	/** Ids of the items last found or put in the spotlight, marked in the view model. */
	private final Set<Long> focus = new LinkedHashSet<>();

	/**
	 * The helper may be null; the structure map, build and the other state come later through the
	 * setters.
	 */
	public CodemapManager(int vid, int spotlightDepth, RestructuringHelper restructuringHelper) {
		this.vid = vid;
		this.spotlightDepth = spotlightDepth;
		this.restructuringHelper = restructuringHelper;
	}

	/**
	 * getVid and getId give the same id, one for each of the two interfaces.
	 */
	@Override
	public int getVid() {
		return vid;
	}

	@Override
	public int getId() {
		return vid;
	}

	@Override
	public int getSpotlightDepth() {
		return spotlightDepth;
	}

	public RestructuringHelper getRestructuringHelper() {
		return restructuringHelper;
	}

	@Override
	public LevelizedStructureMap getStructureMap() {
		return structureMap;
	}

	public void setStructureMap(LevelizedStructureMap structureMap) {
		this.structureMap = structureMap;
	}

	/**
	 * The model view the codemap shows: the one its restructuring helper was last bound to, else
	 * the one its structure map was last refreshed from.
	 */
	public HiViewContext getHiView() {
		// The helper's view wins when both are set. When neither is set the result is null, which
		// execute reports as an error and render turns into an empty string.
		if (restructuringHelper != null && restructuringHelper.getView() != null)
			return restructuringHelper.getView();
		return structureMap != null ? structureMap.getContext() : null;
	}

	@Override
	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	@Override
	public void setBuildResult(BuildResult build) {
		this.buildResult = build;
	}

	public BuildResult getBuildResult() {
		return buildResult;
	}

	public void setSpotlightLayering(RuntimeLayering spotlightLayering) {
		this.spotlightLayering = spotlightLayering;
	}

	public void setLayeringSystem(LayeringSystem layeringSystem) {
		this.layeringSystem = layeringSystem;
	}

	public LayeringSystem getLayeringSystem() {
		return layeringSystem;
	}

	public void setActionLists(ActionLists actionLists) {
		this.actionLists = actionLists;
	}

	public ActionLists getActionLists() {
		return actionLists;
	}

	public void setProject(ModelLoader project) {
		this.project = project;
	}

	/*-------------------------------------------------------------------------------
	 * Commands
	 *------------------------------------------------------------------------------*/

	/**
	 * Runs a view command on the codemap and renders the view afterwards. A command the view
	 * cannot satisfy (an unknown item, nothing found) leaves the view as it was and gives a status;
	 * a malformed one gives an error. Commands with no view change (the default one, Refresh,
	 * getViewModel) just render.
	 */
	public CommandResult execute(ServerCommand command, Map<String, String> options) {
		CommandResult result = new CommandResult();
		HiViewContext view = getHiView();
		// Without a view nothing can be looked up, so the command is refused before any state
		// changes.
		if (view == null) {
			result.error = "No view for codemap " + vid + "; build the project first.";
			return result;
		}
		// A null status means success. The helpers return a message only for not-found cases, and
		// they return it before touching expanded or focus.
		String status = null;
		if (command instanceof ExpandCommand) {
			status = expand(view, ((ExpandCommand) command).getId());
		} else if (command instanceof CollapseCommand) {
			status = collapse(view, ((CollapseCommand) command).getId());
		} else if (command instanceof SlicingCommand) {
			slice(view, ((SlicingCommand) command).getSlicing());
		} else if (command instanceof FindByRealNameCommand) {
			FindByRealNameCommand find = (FindByRealNameCommand) command;
			// Missing or empty names make the request malformed, so they give an error rather than
			// a status.
			if (find.getSourceNames() == null || find.getSourceNames().length == 0) {
				result.error = "No name to find.";
				return result;
			}
			status = findByName(view, find.getSourceNames(), find.isExpandTarget(), find.isFocusOnTarget());
		} else if (command instanceof FindByIdsCommand) {
			FindByIdsCommand find = (FindByIdsCommand) command;
			if (find.getIds() == null || find.getIds().length == 0) {
				result.error = "No ids to find.";
				return result;
			}
			status = findByIds(view, find.getIds(), find.isExpandTarget(), find.isFocusOnTarget());
		} else if (command instanceof FindByExpressionCommand) {
			FindByExpressionCommand find = (FindByExpressionCommand) command;
			Pattern pattern;
			// Case sensitivity is opt-in: only the text "true", in any letter case, drops
			// CASE_INSENSITIVE. Null or any other value searches case-insensitively.
			try {
				pattern = Pattern.compile(find.getExpression(),
						"true".equalsIgnoreCase(find.getCaseSensitive()) ? 0 : Pattern.CASE_INSENSITIVE);
			} catch (PatternSyntaxException | NullPointerException e) {
				result.error = "Invalid expression: " + find.getExpression();
				return result;
			}
			status = findByExpression(view, pattern);
		} else if (command instanceof SpotlightByRelationshipCommand) {
			SpotlightByRelationshipCommand spot = (SpotlightByRelationshipCommand) command;
			status = spotlight(view, spot.getIds(), spot.isIncludeDependencies(), spot.isIncludeDependents());
		} else if (command instanceof GetChildrenCommand) {
			GetChildrenCommand get = (GetChildrenCommand) command;
			// "root" names the display root. Any other id goes through lookup, which gives null
			// for text that is not a number.
			HiViewObject parent = "root".equals(get.getId()) ? view.getDisplayRoot() : lookup(view, get.getId());
			if (parent == null) {
				result.status = "No item with id " + get.getId() + " in this view.";
				return result;
			}
			// Children are rendered to the requested depth below this parent without changing
			// expanded or focus and without a status, so the method returns here instead of
			// rendering the whole view.
			result.viewModel = renderFrom(view, parent, parseDepth(get.getDepth()), options);
			return result;
		}
		result.status = status;
		// The whole view is rendered after every other command, including unknown ones, which
		// change nothing.
		result.viewModel = render(options);
		return result;
	}

	@Override
	public CommandResult handleCommand(ServerCommand command, Map<String, String> options) {
		return execute(command, options);
	}

	/**
	 * Opens every ancestor so the item can be reached, then adds the item itself. A leaf is added
	 * as well, though writeNode never shows a leaf as expanded.
	 */
	private String expand(HiViewContext view, long id) {
		HiViewObject node = view.lookup(id, false);
		if (node == null)
			return "No item with id " + id + " in this view.";
		openTo(node);
		expanded.add(node.getId());
		return null;
	}

	/**
	 * Closes the item and everything open below it.
	 */
	private String collapse(HiViewContext view, long id) {
		HiViewObject node = view.lookup(id, false);
		if (node == null)
			return "No item with id " + id + " in this view.";
		closeBelow(node);
		return null;
	}

	/**
	 * Recurses through all children, not only the open ones, so an item reopened later shows its
	 * whole subtree closed.
	 */
	private void closeBelow(HiViewObject node) {
		expanded.remove(node.getId());
		for (HiViewObject child : node.getChildren())
			closeBelow(child);
	}

	/**
	 * Shows the view sliced at the given depth: every item above it open, the rest closed.
	 */
	private void slice(HiViewContext view, int depth) {
		// Clearing first makes a slice replace the open set rather than add to it; focus is left
		// as it was.
		expanded.clear();
		openToDepth(view.getDisplayRoot(), 0, depth);
	}

	/**
	 * Levels count from 0 at the display root. For example, depth 2 opens the root (level 0) and
	 * its children (level 1) and stops at the grandchildren (level 2), which show closed. A depth
	 * of 0 or less opens nothing, and leaves are never added.
	 */
	private void openToDepth(HiViewObject node, int level, int depth) {
		if (level >= depth || node.getChildCount() == 0)
			return;
		expanded.add(node.getId());
		for (HiViewObject child : node.getChildren())
			openToDepth(child, level + 1, depth);
	}

	private String findByName(HiViewContext view, String[] names, boolean expandTarget, boolean focusOnTarget) {
		List<HiViewObject> found = new ArrayList<>();
		List<String> missing = new ArrayList<>();
		for (String name : names) {
			// Only exact matches count; a name with no exact match is reported as missing.
			HiViewContext.FindResult r = view.find(name, null, 0);
			if (r.isExact())
				found.add(r.getNode());
			else
				missing.add(name);
		}
		// Names that were found are revealed even when others are missing; the missing names are
		// reported only when nothing matched at all.
		if (found.isEmpty())
			return "Not found in this view: " + String.join(", ", missing);
		reveal(found, expandTarget, focusOnTarget);
		return null;
	}

	private String findByIds(HiViewContext view, String[] ids, boolean expandTarget, boolean focusOnTarget) {
		List<HiViewObject> found = new ArrayList<>();
		for (String id : ids) {
			HiViewObject node = lookup(view, id);
			// Ids that do not parse, or that the view does not hold, are skipped without a
			// message.
			if (node != null)
				found.add(node);
		}
		if (found.isEmpty())
			return "None of the ids is in this view.";
		reveal(found, expandTarget, focusOnTarget);
		return null;
	}

	private String findByExpression(HiViewContext view, Pattern pattern) {
		List<HiViewObject> found = new ArrayList<>();
		collectMatches(view.getDisplayRoot(), pattern, found);
		if (found.isEmpty())
			return "No item matches " + pattern.pattern();
		// Matches become the focus without expanding the targets and without closing other items.
		reveal(found, false, false);
		return null;
	}

	/**
	 * Tests each child's full name with find, so the pattern may match anywhere in it. The
	 * starting node itself is never tested, so the display root cannot match. The walk covers the
	 * whole tree, open or closed.
	 */
	private void collectMatches(HiViewObject node, Pattern pattern, List<HiViewObject> found) {
		for (HiViewObject child : node.getChildren()) {
			if (pattern.matcher(child.getName(true)).find())
				found.add(child);
			collectMatches(child, pattern, found);
		}
	}

	/**
	 * Puts the items and their neighbours in the spotlight: the siblings they depend on
	 * (dependencies) and the siblings that depend on them (dependents).
	 */
	private String spotlight(HiViewContext view, String[] ids, boolean dependencies, boolean dependents) {
		if (ids == null || ids.length == 0)
			return "No ids to spotlight.";
		List<HiViewObject> found = new ArrayList<>();
		for (String id : ids) {
			HiViewObject node = lookup(view, id);
			if (node == null)
				continue;
			found.add(node);
			// Neighbours come only from the graph of the item's parent, so only siblings are
			// considered; an item without a parent contributes only itself.
			HiViewObject parent = node.getParent();
			HiGraph graph = parent != null ? parent.getGraph(true) : null;
			if (graph == null)
				continue;
			for (EdgeIterator it = graph.getEdges(); it.hasNext();) {
				Edge edge = it.next();
				HiViewObject from = edge.getNode(Edge.OUT).element;
				HiViewObject to = edge.getNode(Edge.IN).element;
				// Edges run from the depending item (OUT end) to the item depended on (IN end). An
				// item may be added more than once, which reveal absorbs because expanded and
				// focus are sets.
				if (dependencies && from == node && to != null)
					found.add(to);
				if (dependents && to == node && from != null)
					found.add(from);
			}
		}
		if (found.isEmpty())
			return "None of the ids is in this view.";
		// A spotlight closes everything off the paths to its items (focusOnTarget) but does not
		// expand the items themselves.
		reveal(found, false, true);
		return null;
	}

	/**
	 * Opens the path to each item (and the item itself when asked) and marks them as the focus.
	 * With focusOnTarget everything else is closed first.
	 */
	private void reveal(List<HiViewObject> nodes, boolean expandTarget, boolean focusOnTarget) {
		// Clearing expanded before the paths are opened leaves only the paths to the targets open.
		// Focus is always replaced.
		if (focusOnTarget)
			expanded.clear();
		focus.clear();
		for (HiViewObject node : nodes) {
			openTo(node);
			// Leaves are skipped, since an open leaf renders nothing more.
			if (expandTarget && node.getChildCount() > 0)
				expanded.add(node.getId());
			focus.add(node.getId());
		}
	}

	private void openTo(HiViewObject node) {
		// Walks up to the top, so opening a deep item opens all of its ancestors but not the item
		// itself.
		for (HiViewObject p = node.getParent(); p != null; p = p.getParent())
			expanded.add(p.getId());
	}

	/**
	 * Trims whitespace first. A null or non-numeric id gives null instead of an exception, so
	 * callers treat it as not found.
	 */
	private static HiViewObject lookup(HiViewContext view, String id) {
		try {
			return view.lookup(Long.parseLong(id.trim()), false);
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * Depths below 1, null and non-numeric text all become 1: "0" and "x" give 1, "3" gives 3.
	 */
	private static int parseDepth(String depth) {
		try {
			return Math.max(1, Integer.parseInt(depth));
		} catch (NumberFormatException | NullPointerException e) {
			return 1;
		}
	}

	/*-------------------------------------------------------------------------------
	 * Rendering
	 *------------------------------------------------------------------------------*/

	/**
	 * The view model: the codemap's header, the display options, and the item tree from the
	 * display root down through the open items, with the dependencies among the children of each
	 * open item.
	 */
	@Override
	public String render(Map options) {
		HiViewContext view = getHiView();
		// Without a view the model is an empty string, not an error object.
		if (view == null)
			return "";
		// A depth of -1 makes writeNode follow the expanded set instead of a fixed depth.
		return renderFrom(view, view.getDisplayRoot(), -1, options);
	}

	@Override
	public String toViewModel(Map colorSettings) {
		return render(colorSettings);
	}

	/**
	 * Renders from the given item: to the given depth below it, or (depth -1) through the open
	 * items.
	 */
	private String renderFrom(HiViewContext view, HiViewObject top, int depth, Map options) {
		// Each call uses a fresh generator over a StringWriter. The header fields, the settings
		// object, the focus array and the top item's fields all go into one JSON object.
		StringWriter out = new StringWriter();
		JsonGenerator json = Json.createGenerator(out);
		json.writeStartObject();
		json.write("version", VERSION);
		json.write("vid", vid);
		json.write("spotlightDepth", spotlightDepth);
		if (spotlightLayering != null)
			json.write("spotlight", String.valueOf(spotlightLayering.getName()));
		json.write("incremental", incremental);
		json.write("bid", buildResult != null ? buildResult.getBid() : -1);
		json.writeStartObject("settings");
		// Keys and values are written through String.valueOf, so a null key or value becomes the
		// text "null".
		if (options != null)
			for (Object e : options.entrySet())
				json.write(String.valueOf(((Map.Entry) e).getKey()), String.valueOf(((Map.Entry) e).getValue()));
		json.writeEnd();
		json.write("separator", String.valueOf(view.getSeparator()));
		json.writeStartArray("focus");
		for (Long id : focus)
			json.write(id);
		json.writeEnd();
		// The top item's fields are written straight into the root object rather than nested, and
		// the top item is always treated as open.
		writeNode(json, top, true, depth);
		json.writeEnd();
		// Closing the generator flushes it, so the writer holds the complete JSON only after this
		// call.
		json.close();
		return out.toString();
	}

	/**
	 * Writes an item's fields into the current object. Only an open item that has children gets
	 * children and dependencies arrays, so closed items and leaves carry no graph data.
	 */
	private void writeNode(JsonGenerator json, HiViewObject node, boolean open, int depth) {
		json.write("id", node.getId());
		json.write("name", node.getName(false));
		json.write("fullName", node.getName(true));
		json.write("type", String.valueOf(node.getKind()));
		json.write("size", node.getSize());
		json.write("leafNode", node.getChildCount() == 0);
		json.write("expanded", open && node.getChildCount() > 0);
		if (!open || node.getChildCount() == 0)
			return;
		json.writeStartArray("children");
		for (HiViewObject child : node.getChildren()) {
			json.writeStartObject();
			// With a fixed depth, a child is open while more than one level remains. From a parent
			// with depth 2, the children are open at depth 2 and pass 1 down, so the grandchildren
			// are listed closed; depth 1 lists only the children, closed.
			boolean childOpen = depth < 0 ? expanded.contains(child.getId()) : depth > 1;
			writeNode(json, child, childOpen, depth < 0 ? -1 : depth - 1);
			json.writeEnd();
		}
		json.writeEnd();
		json.writeStartArray("dependencies");
		// The open item's graph relates its children; edges with an end that is not an item of the
		// view are skipped.
		HiGraph graph = node.getGraph(true);
		if (graph != null) {
			for (EdgeIterator it = graph.getEdges(); it.hasNext();) {
				Edge edge = it.next();
				HiViewObject from = edge.getNode(Edge.OUT).element;
				HiViewObject to = edge.getNode(Edge.IN).element;
				if (from == null || to == null)
					continue;
				json.writeStartObject();
				json.write("from", from.getId());
				json.write("to", to.getId());
				json.write("weight", edge.getWeight());
				json.writeEnd();
			}
		}
		json.writeEnd();
	}

	/*-------------------------------------------------------------------------------
	 * Build issues
	 *------------------------------------------------------------------------------*/

	/**
	 * The build the codemap shows, with the issues of its view of the kinds the command asks for:
	 * the tangles, the XS offenders at the levels its fat flags name, the dependencies between
	 * items that go against an enforced diagram of the project, and those new against the
	 * project's baseline (none without one). Without a build there is nothing to report on.
	 */
	@Override
	public BuildResult calculateBuildIssues(boolean clean, GetBuildIssuesCommand command) {
		// Without a build the answer is a new result with bid -1, a message and no issues.
		if (buildResult == null)
			return new BuildResult(-1, "No build collected for codemap " + vid);
		// Issues go onto a copy, so repeated requests never change the stored build.
		BuildResult result = buildResult.copy();
		List<BuildIssue> issues = new ArrayList<>();
		HiViewContext view = getHiView();
		// Without a view the copy comes back with an empty issue list.
		if (view != null) {
			ModelContext pack = AppFactory.current();
			// The pairs the tangles' measures count: a new dependency among them is not counted again.
			Map<NodePair, NodePair> counted = new HashMap<>();
			// Tangles are handled before new dependencies, so the counted map is already filled
			// when the dependency issues consult it.
			if (command.isGetTangles())
				for (NodeViolation v : check(tangleCheck, view))
					issues.add(ViolationIssues.createTangleIssue(v, counted));
			if (command.isGetFatPackages() || command.isGetFatClasses() || command.isGetFatMethods()) {
				if (xsCheck == null)
					xsCheck = pack.getMeasureFactory();
				for (NodeViolation v : check(xsCheck, view))
					if (isFatWanted(command, v.node))
						issues.add(ViolationIssues.createFatIssue(v, xsCheck));
			}
			if (command.isGetViolations() || command.isGetNewDependencies()) {
				// Built once at the pack's detail level and shared by the violation step and the
				// new-dependency step.
				CollabGraph graph = view.buildCollabGraph(pack.getDetailLevel(), true);
				// Computed whenever violations are asked for too, so each violation can be marked
				// new. It is null when there is no baseline.
				Set<Edge> added = newEdges(view, graph, pack);
				// Violations need a layering system; without one this step is skipped with no
				// issue and no message.
				if (command.isGetViolations() && layeringSystem != null)
					addViolations(view, graph, added, issues);
				// Without a baseline, no new-dependency issues are produced.
				if (command.isGetNewDependencies() && added != null)
					for (Edge edge : added) {
						HiViewObject[] ends = ends(view, edge);
						issues.add(ViolationIssues.createDependencyIssue(
								new DependencyViolation(ends[0], new NodePair(ends), edge.getWeight()), counted));
					}
			}
		}
		BuildIssues buildIssues = new BuildIssues();
		buildIssues.setIssues(issues);
		result.setBuildIssues(buildIssues);
		return result;
	}

	/** The XS offenders the check of the manager finds in the view, as ViolationIssues.findNodes runs it. */
	private static List<NodeViolation> check(MetricsManager manager, HiViewContext view) {
		// Each call runs a fresh check over the view; the text report written into the
		// StringBuffer is dropped.
		return manager.createCheck(true, null).run(view, new StringBuffer(), true).violations;
	}

	/** Whether a fat flag of the command takes the offender: methods, classes, or the items above them. */
	private static boolean isFatWanted(GetBuildIssuesCommand command, HiViewObject node) {
		// Kinds are compared by their string form, so every kind other than method and class falls
		// under the packages flag.
		switch (String.valueOf(node.getKind())) {
		case "method":
			return command.isGetFatMethods();
		case "class":
			return command.isGetFatClasses();
		default:
			return command.isGetFatPackages();
		}
	}

	/**
	 * One issue for each dependency of the graph that goes against an enforced diagram of the
	 * project, checked as the headless architecture check checks them; it is new when the baseline
	 * lacks it.
	 */
	private void addViolations(HiViewContext view, CollabGraph graph, Set<Edge> added, List<BuildIssue> issues) {
		// Every dependency of the graph goes through the processor first; the diagrams' violations
		// are read only after all of them have been processed.
		LayeringProcessor processor = new LayeringProcessor(layeringSystem, false);
		for (EdgeIterator it = graph.getEdges(); it.hasNext();)
			processor.process(new EdgeDependency(it.next()));
		for (int i = 0; i < processor.getDiagramCount(); i++) {
			LayeringDiagram diagram = processor.getDiagram(i);
			for (Object dependency : diagram.getViolations()) {
				// The violating edge is looked up in added to mark the issue new. With no
				// baseline, added is null and no violation is marked new.
				Edge edge = ((LSRDependency) dependency).getEdge();
				issues.add(ViolationIssues.createDetailedViolationIssue(new NodePair.DetailedViolation(ends(view, edge),
						edge.getWeight(), added != null && added.contains(edge)), diagram.getName(), "Rule violation"));
			}
		}
	}

	/** The items of the view at the two ends of an edge of its collaboration graph. */
	private static HiViewObject[] ends(HiViewContext view, Edge edge) {
		// Source first and target second, the order in which NodePair and the violation
		// constructors receive them.
		return new HiViewObject[] { view.findObject(edge.source), view.findObject(edge.target) };
	}

	/**
	 * The edges of the graph that the project's baseline lacks, or null without a baseline. The
	 * baseline is the latest snapshot of the depot the project is associated with, read as the
	 * headless project-compare reads it; an edge is new when the baseline has no item at one of
	 * its ends or no dependency between them, as the headless architecture check decides.
	 */
	private Set<Edge> newEdges(HiViewContext view, CollabGraph graph, ModelContext pack) {
		// Any step may come up empty: no associate, no depot of that name, or no snapshot. Each of
		// these ends in null, meaning there is no baseline.
		DepotProxy associate = project.getSettings().getAssociate();
		Depot depot = associate != null ? associate.rp.open(pack).findDepotByName(associate.depotName) : null;
		Snapshot snapshot = depot != null ? depot.getLatestSnapshot() : null;
		if (snapshot == null)
			return null;
		HiViewContext base;
		try {
			// The baseline is rebuilt as a view under the current view root and project settings,
			// so its items can be matched by key against the current view.
			base = ViewFactory.createView((XbSettings) snapshot.new ModelBuilder().loadModel(), pack.getViewRoot(),
					project.getSettings());
		} catch (FileNotFoundException e) {
			// as check-xs does with a baseline that lacks what it reads: carry on without it
			HeadwayLogger.warning("No model in baseline snapshot " + snapshot.getLabel() + "; no new dependencies reported.");
			return null;
		}
		CollabGraph baseline = base.buildCollabGraph(pack.getDetailLevel(), true);
		// Keeps the new edges in the graph's edge order, which becomes the order of the issues.
		Set<Edge> added = new LinkedHashSet<>();
		for (EdgeIterator it = graph.getEdges(); it.hasNext();) {
			Edge edge = it.next();
			NodeKey from = baselineNode(view, base, baseline, edge.source);
			NodeKey to = baselineNode(view, base, baseline, edge.target);
			// An edge is new when either end has no counterpart in the baseline, or when both do
			// but the baseline has no edge between them. For example, A to B is new if A did not
			// exist, or if A and B both existed without that edge.
			if (from == null || to == null || from.getEdgeTo(to) == null)
				added.add(edge);
		}
		return added;
	}

	/** The node of the baseline's graph for the item the node of the view's graph stands for, or null. */
	private static NodeKey baselineNode(HiViewContext view, HiViewContext base, CollabGraph baseline, NodeKey node) {
		// Goes from the graph node to its view item, then by the item's key to the baseline view's
		// item, then by that item's key to the baseline graph's node; a miss at any step gives
		// null.
		HiViewObject item = view.findObject(node);
		HiViewObject then = item != null ? base.findObject(item.getKey()) : null;
		return then != null ? baseline.findNode(then.getKey()) : null;
	}

	@Override
	public String toString() {
		// A spotlight depth of -1 or lower drops the suffix, giving "codemap 3" rather than
		// "codemap 3 (spotlight depth 2)".
		return "codemap " + vid + (spotlightDepth > -1 ? " (spotlight depth " + spotlightDepth + ")" : "");
	}
}
