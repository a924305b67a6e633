/*
 * Rebuilds the view so that the nodes named in a findByRealName command are exposed, then returns
 * the whole view as JSON. perform resolves each non-empty source name, with its matching type,
 * through the view context, and falls back to "root" when no name is given. The found nodes, and
 * optionally a focus pattern, are collected as focus targets before expose is called. expose
 * clears focus, collapses everything, exposes each node and optionally its dependents in both
 * directions, updates the view and then applies focus. The option fields and the found flag are
 * instance state written during perform and read by the private helpers within the same call.
 */
package com.brivimex.api.viewhandler;

import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeFinder;
import com.miretra.foundation.operations.view.CollapseAll;
import com.miretra.foundation.operations.view.ExposeNode;
import com.miretra.foundation.ripple.Ripple;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Constants;
import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.response.JsonResponse;
import com.brivimex.api.responses.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Turns a request for information about some piece of code into a request for a
 * model view that exposes it appropriately.
 */
public class FindByRealNameViewHandler extends AbstractViewHandler {

	/**
	 * These three options are set from the command in expose before any node is exposed, and are
	 * read by exposeNode and exposeDependents.
	 */
	protected boolean expandTarget;
	protected boolean expandPartitions;
	protected boolean exposeDependents;
	/**
	 * Set from the command in perform; when true, every node a name lookup returns is also added
	 * to the focus list.
	 */
	protected boolean focusOnTarget;
	@Deprecated
	protected String focusOnPattern;
	/**
	 * Reset at the start of each perform and set when any lookup, the focus pattern included,
	 * reports found; it decides whether the response carries a warning.
	 */
	private boolean found;
	/**
	 * handles compares against this exactly.
	 */
	public static String commandName = "findByRealName";

	@Override
	public boolean handles(String commandName) {
		return FindByRealNameViewHandler.commandName.equals(commandName);
	}

	@Override
	public Response perform(ServerCommand command, Map<String, String> settings, ViewContext currentView) {
		List<Node> nodesToExpose = new ArrayList<>();

		List<Object> focusOn = new ArrayList<>();
		Constants.pushBenchmark("ViewHandler_FindByRealName.perform()");
		FindByRealNameCommand realNameCommand = (FindByRealNameCommand) command;

		// --- source names
		// ---------------------------------------------------------------
		String[] sourceNames = realNameCommand.getSourceNames();
		// sourceNames is iterated without a null check, so the command must supply an array.
		String sourceNamesStr = "";
		for (String s : sourceNames) {
			sourceNamesStr = sourceNamesStr + s + " ; ";
		}

		HeadwayLogger.info(" Source Names provided: " + sourceNamesStr);

		String[] sourceTypes = realNameCommand.getSourceTypes();
		String sourceTypesStr = "";
		if (sourceTypes != null) {
			for (String s : sourceTypes) {
				sourceTypesStr = sourceTypesStr + s + " ; ";
			}
		}
		HeadwayLogger.info(" Source Types provided: " + sourceTypesStr);

		ArrayList<String> sourceNamesList = new ArrayList<>();
		ArrayList<String> sourceTypesList = new ArrayList<>();
		// prepare / check lists
		for (int i = 0; i < sourceNames.length; i++) {
			String sName = sourceNames[i];
			if (sName == null || sName.equals(""))
				continue;
			sourceNamesList.add(sName);

			// Types are paired with names by original index, so a non-null type array must be at
			// least as long as the names array; a blank name is dropped together with its type,
			// which keeps both lists aligned. Example: names [a, "", c] with types [T1, T2, T3]
			// give [a, c] and [T1, T3].
			if (sourceTypes != null)
				sourceTypesList.add(sourceTypes[i]);
			else
				sourceTypesList.add(null);
		}

		String sourceNamesListStr = "";
		for (String s : sourceNamesList) {
			sourceNamesListStr = sourceNamesListStr + s + " ; ";
		}
		HeadwayLogger.info(" Source Names filtered: " + sourceNamesListStr);
		// ------------------------------------------------------------------
		found = false;

		focusOnTarget = realNameCommand.isFocusOnTarget();

		if (sourceNamesList.size() == 0) {// no source names provided
			HeadwayLogger.info(" Nodes = null or empty, using root as sourcename.");
			// With no usable name, root is looked up without a type, and its node is exposed even
			// when the result does not report found.
			NodeFinder.Result atts = currentView.findNode("root", null);
			if (atts.found)
				found = true;
			if (atts.node != null) {
				nodesToExpose.add(atts.node);
				if (focusOnTarget) {
					focusOn.add(atts.node);
				}
			}

		} else {
			for (int i = 0; i < sourceNamesList.size(); i++) {
				String sourceName = sourceNamesList.get(i);
				String type = sourceTypesList.get(i);
				// Example: a type of "" becomes null, so findNode searches by name alone.
				if (type != null && type.equals("")) {
					type = null; // an empty type means no type
				}

				if (sourceName.equals("")) {
					continue;
				}

				NodeFinder.Result atts = currentView.findNode(sourceName, type);
				if (atts.found)
					found = true;

				// A node can come back even when found is false; it is still exposed, and found
				// stays false unless another lookup succeeds.
				if (atts.node != null) {
					nodesToExpose.add(atts.node);
					if (focusOnTarget) {
						focusOn.add(atts.node);
					}
				}

			}

		}

		if (nodesToExpose.isEmpty())
			HeadwayLogger.info("No node found for that name, returning current view. ");

		// -- focus on pattern

		this.focusOnPattern = realNameCommand.getFocusOnPattern();
		if (this.focusOnPattern != null && !this.focusOnPattern.trim().equals("")) {
			// The pattern adds focus only, never exposure, and its node is used only when found is
			// true; a found pattern on its own is enough to suppress the warning.
			NodeFinder.Result atts = currentView.findNode(this.focusOnPattern, null);
			if (atts.found) {
				found = true;
			}
			if ((atts.found) && (atts.node != null)) {
				focusOn.add(atts.node);
			}
		}

		HeadwayLogger.info("focusOn is: " + focusOn);

		// expose runs before serialization so that toJson2 writes the view in its new state.
		this.expose(currentView, realNameCommand.isExpandTarget(), realNameCommand.isExpandPartitions(), realNameCommand.isExposeDependents(), nodesToExpose, focusOn);
		Constants.popBenchmark("ViewHandler_FindByRealName.perform()");
		JsonResponse result = new JsonResponse(this.toJson2(currentView, settings));
		if (!found) {
			if (sourceNamesList != null) { // always true here
				result.warning = "No bytecode found for search item - showing nearest ancestor.";
			} else {
				result.warning = "No search item given.";
			}
		}

		// if a single atomic node whose dependents are not exposed is
		// requested, a full refresh is needed to show the structure map

		if (nodesToExpose.size() == 1 &&
				nodesToExpose.get(0).isAtomic() &&
				!nodesToExpose.get(0).isDependentsExposed())
		{
			result.hint = "To show the Structure Map click the Full Refresh button above (when your build is completed).";
		}

		return result;
	}

	protected void expose(ViewContext currentView, boolean expdTrgt, boolean expdParts, boolean depsExpd, List<Node> nodes, List<?> focusOn) {
		Constants.pushBenchmark("ViewHandler_FindByRealName.expose()");
		// Focus is cleared before the empty check, so even a request that found nothing leaves the
		// view without focus.
		currentView.getView().setFocus((Node) null, false);
		// the nodes list might be empty if a search item was requested
		// that has no bytecode attached - nothing will be shown in the model

		if (nodes.size() == 0) {
			return;
		}

		// The options are stored only when there is something to expose; for an empty list the
		// fields keep their earlier values.
		this.expandTarget = expdTrgt;
		this.expandPartitions = expdParts;
		this.exposeDependents = depsExpd;
		ArrayList<Node> exposedAlready = new ArrayList<>();

		// collapse the hierarchy first
		CollapseAll collapse = new CollapseAll(currentView.getView().getLayerSet());
		// Collapsing first means only the requested nodes and their dependents end up open,
		// whatever was expanded before.
		collapse.execute();

		for (Node node : nodes) {
			this.exposeNode(currentView, exposedAlready, node);

		}
		// The view is updated once after all nodes are exposed, and focus is added only after
		// that.
		currentView.getView().update();
		if (focusOn != null) {
			for (Object focusOnC : focusOn) {
				if (focusOnC instanceof Node) {
					focusNode(currentView,((Node) focusOnC).getId());
				} else if (focusOnC instanceof Ripple) {
					// A ripple adds both of its ends as separate focus ids, end 0 and then end 1.
					Ripple rippleC = (Ripple) focusOnC;
					long etidFrom = rippleC.getEnd((byte)0).getId(); 
					focusNode(currentView, etidFrom);
					long etidTo = rippleC.getEnd((byte)1).getId();
					focusNode(currentView,etidTo);
				}
			}
		}
		Constants.popBenchmark("ViewHandler_FindByRealName.expose()");
	}

	private void focusNode(ViewContext currView, long etid) {
		StringBuffer ids = new StringBuffer();
		currView.getView().addFocus(etid);
		ids.append(etid);

		HeadwayLogger.info(" focussed node(s): " + ids.toString());

	}

	private void exposeNode(final ViewContext currentView, List<Node> exposedAlready, final Node node) {
		// The node is recorded before it is exposed, so a dependent found later that equals it is
		// skipped.
		exposedAlready.add(node);
		ExposeNode exposer = new ExposeNode(node, currentView.getView().getLayerSet(), this.expandPartitions, this.expandTarget, currentView.getView().expandOptions, false);
		exposer.execute();

		if (this.exposeDependents) {
			HeadwayLogger.info(" Dependents will be exposed, since " + this.exposeDependents);
			// Direction 1 builds the ripple with the node as its first end and direction 0 with
			// the node as its second end, so both sides of its relations are walked.
			this.exposeDependents(currentView, exposedAlready, node, (byte) 1);
			this.exposeDependents(currentView, exposedAlready, node, (byte) 0);
		} else {
			HeadwayLogger.info(" Dependents will NOT be expanded.");
		}

	}

	private void exposeDependents(ViewContext currentView, List<Node> exposedAlready, Node node, byte direction) {
		if (node == null || node.isLeaf()) {
			// nothing to expose for a missing node or a leaf
			return;
		}

		// The target's own expansion state decides how each dependent is lifted: outermostNamed
		// when the target is collapsed, nearestNamed otherwise.
		boolean collapsed = !node.isExpanded();

		Ripple ripple = direction == 1 ? new Ripple(node, null, true) : new Ripple(null, node, true);
		List<Node> dependents = ripple.getNodes(direction);
		for (Node dependent : dependents) {
			Node dep;

			if (collapsed) {
				dep = this.outermostNamed(node.getType(), dependent);
			} else {
				dep = this.nearestNamed(node.getType(), dependent);
			}

			if (dep == null) {
				// A target without a parent is treated like one with an expanded parent.
				if (node.getParent() != null && !node.getParent().isExpanded()) {
					// Example: nearestNamed found no ancestor of the target's type and the
					// target's parent is collapsed, so the dependent is lifted to its outermost
					// collapsed ancestor of that type.
					dep = outermostNamed(node.getType(), dependent);
				} else {
					dep = dependent;
				}
			}

			// Dependents already in the list are skipped, but the dependents exposed here are not
			// added to it, so the same dependent can be exposed again for another target.
			if (dep != null && !exposedAlready.contains(dep)) {
				// A target that is not nested has its dependents exposed at the outermost level;
				// the final true argument differs from the call used for the targets themselves.
				Boolean atOutermostOfTarget = !node.isNested();
				new ExposeNode(dep, currentView.getView().getLayerSet(), false, atOutermostOfTarget, currentView.getView().expandOptions, true).execute();
			}

		}

	}

	// Walks up through the collapsed parents of 'node' whose type equals
	// 'name' and returns the outermost one, or 'node' itself if there is none.
	protected Node outermostNamed(String name, Node node) {
		// Example: for dependent C inside collapsed B inside collapsed A, all of the given type,
		// the result is A; an expanded parent or a parent of another type stops the climb at the
		// node reached.
		if (node.getParent() != null && !node.getParent().isExpanded()) {
			Node upNode = node.getParent();
			if (upNode.getType().equals(name)) {
				return outermostNamed(name, upNode);
			}
		}
		return node;
	}

	private Node nearestNamed(String name, Node s) {

		// returns 's' or its nearest ancestor whose type equals 'name'
		if (s.getType().equals(name)) {
			return s;
		} else if (s.getParent() != null) {
			return nearestNamed(name, s.getParent());
		} else {
			// Null when no node up to the top of the tree has the type; the caller then falls back
			// to other choices.
			return null;
		}

	}

}
