/*
 * Handles the findByRealName command. Perform drops empty source names, looks each remaining one
 * up through the context (falling back to "root" when none remain), and splits the matches into
 * nodes to expose and nodes to focus. Expose then collapses the model, exposes each node and, if
 * asked, the nodes it depends on or that depend on it, and focuses the chosen nodes. Expose copies
 * its flags into fields before exposeNode reads them, so exposeNode relies on being called from
 * expose. nodeFound, reset on each perform, decides whether the rendered result carries a warning.
 */
package com.brivimex.api.handlers;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.editor.HiviewEditorInt;
import com.miretra.foundation.editor.operations.ExposeAllOperation;
import com.miretra.foundation.editor.operations.ExposeOperation;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Constants;
import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.results.CommandResult;
import com.brivimex.api.results.ViewResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handler for the 'find by real name' command. Looks up the nodes for the
 * supplied source names and exposes them in the view.
 * 
 */

public class FindByRealNameHandler extends ViewHandler {

	/**
	 * Overwritten by each expose call from its arguments and read later by exposeNode and
	 * exposeDependents.
	 */
	protected boolean expandTarget;
	protected boolean expandPartitions;
	protected boolean exposeDependents;
	/**
	 * Set from the command on each perform; when true, every node found by name is also added to
	 * the focus list.
	 */
	protected boolean focusOnTarget;
	@Deprecated
	protected String focusOnPattern;
	/**
	 * True once any lookup reports bytecode, even if that lookup's node is null; false leads to
	 * the warning on the result.
	 */
	private boolean nodeFound;

	public static String commandName = "findByRealName";

	@Override
	public boolean handles(String command) {
		return commandName.equals(command);
	}

	@Override
	public CommandResult perform(ServerCommand command,
			Map<String, String> getparams, ViewContext context) {		
		List<HiNode> nodes;
		List<HiNode> focusOn;
		nodes = new ArrayList<HiNode>();		// Search result can contain multiple namespaces
		focusOn = new ArrayList<HiNode>();
		
		// Paired with the popBenchmark under the same label after expose returns.
		Constants.pushBenchmark("ViewHandler_FindByRealName.perform()");
		
		FindByRealNameCommand findRealNameCommand = (FindByRealNameCommand) command;

		String[] sourceNames = findRealNameCommand.getSourceNames();
		
		String logtext = "";
		for(String sourceName : sourceNames) {
			logtext = logtext + sourceName + " ; ";
		}
		HeadwayLogger.info(" Source Names provided: " + logtext);
		
		// Empty names are dropped, so {"a", "", "b"} becomes [a, b] and {""} becomes an empty
		// list, which selects the root lookup below.
		List<String> sourceNamesList = new ArrayList<String>();
		
		for(String sourceName : sourceNames) {
			if(!(sourceName.equals(""))) {
				sourceNamesList.add(sourceName);	
			}
		}
		String log = "";
		for(String  sourceName : sourceNamesList) {
			log = log + sourceName + " ; ";
		}
		HeadwayLogger.info(" Source Names filtered: " + log);
		nodeFound = false;
		focusOnTarget = findRealNameCommand.isFocusOnTarget();
		HiNode node = null;
		ImageRequest.Lookup lookup = null;
		
		if (sourceNamesList.size() == 0) {
			HeadwayLogger.info(" Nodes = null or empty, using root as sourcename.");
			lookup = context.findNode("root");
			// bytecodeFound and node are checked separately: a lookup can return a node without
			// bytecode, which is exposed but leaves nodeFound false.
			if( lookup.bytecodeFound) {
				nodeFound = true;
			}
			node = lookup.node;
			if (node != null) {
				nodes.add(node);
				if (focusOnTarget) {
					focusOn.add(node);
				}
			}
			
		} else {
			for(String sourceName : sourceNamesList) {
				if(!(sourceName.equals(""))) {
					lookup = context.findNode(sourceName);
					if( lookup.bytecodeFound) {
						nodeFound = true;
					}
					node = lookup.node;
					if (node != null) {
						nodes.add(node);
						if (focusOnTarget) {
							focusOn.add(node);
						}
					}
				}
			}	
		}
		
		// An empty result is only logged; processing continues and expose then collapses
		// everything and returns without exposing anything.
		if( nodes.isEmpty()) {
			HeadwayLogger.info("No node found for that name, returning current view. ");
		}

		// The pattern's node is only focused, never exposed, and only when its lookup found
		// bytecode.
		focusOnPattern = findRealNameCommand.getFocusOnPattern();
		if (focusOnPattern != null && !focusOnPattern.trim().equals("")) {
			lookup = context.findNode(focusOnPattern);
			if (lookup.bytecodeFound) nodeFound = true;
			if (lookup.bytecodeFound && lookup.node != null)  
				focusOn.add(lookup.node);
		}
			
		HeadwayLogger.info("focusOn is: " + focusOn);
		this	.expose(context, findRealNameCommand.isExpandTarget(),
					findRealNameCommand.isExpandPartitions(),
					findRealNameCommand.isExposeDependents(), nodes,
					focusOn);
			
		Constants.popBenchmark("ViewHandler_FindByRealName.perform()");
		ViewResult result = new ViewResult(renderView(context, getparams));
		// Raised when no lookup, including the focus pattern's, reported bytecode.
		if (!nodeFound) {
			if (sourceNamesList != null ) {
				result.warning = "No bytecode found for search item - showing nearest ancestor.";
			}
			else {
				result.warning = "No search item given.";
			}
		}
		// A single match that is a placeholder without content gets a hint instead of an empty
		// map.
		if (nodes.size() == 1 && nodes.get(0).isPlaceholder() && ! nodes.get(0).isPopulated()) {
			result.hint = "To show the Structure Map click the Full Refresh button above (when your build is completed).";
		}
		return result;
	}

	/**
	 * This method makes calls to HiviewEditor to perform exposure, collapse
	 * etc.
	 */
	protected void expose(ViewContext context, boolean expandTarget, boolean expandPartitions, boolean exposeDependents, List<HiNode> nodes,
			List<?> focusOn) {
		Constants.pushBenchmark("ViewHandler_FindByRealName.expose()");
		
		HiviewEditorInt ed = context.getModel();
		// Collapsing first means only the nodes exposed below stay visible; this runs even when
		// nodes is empty.
		ed.collapse(null, false); // Collapse all
		if (nodes.size() == 0)
			return;
	
		// Stored before the loop because exposeNode reads these fields rather than taking
		// parameters.
		this.expandTarget = expandTarget;
		this.expandPartitions = expandPartitions;
		this.exposeDependents = exposeDependents;

		List<HiNode> exposed = new ArrayList<HiNode>();
		ExposeAllOperation exposeAll = new ExposeAllOperation(context.getModel().getHierarchy());
		exposeAll.run();

		for( HiNode node : nodes) {
			exposeNode(context, exposed, node);
		}
		
		// All exposed nodes are focused before the individual focus targets are applied.
		ed.focusExposed(); // Focus on all the exposed nodes

		if (focusOn != null) {
			// Elements may be HiNode or Dependency; a Dependency focuses both ends, 0 and 1, and
			// any other type is skipped.
			for(Object focusNode : focusOn) {
				if (focusNode instanceof HiNode) {
					focusNode(context, ((HiNode) focusNode).getIndex());		
				}
				else if (focusNode instanceof Dependency) {
					// An edge was focused
					Dependency dep = (Dependency) focusNode;
					HiNode from = dep.getEnd((byte)0);
					HiNode to = dep.getEnd((byte)1);
					focusNode(context, from.getIndex());		
					focusNode(context, to.getIndex());		
				}
			}
		}
		Constants.popBenchmark("ViewHandler_FindByRealName.expose()");
	}
	
	private void focusNode(ViewContext context, long index) {
		StringBuffer focussing = new StringBuffer();
		context.getModel().focus(index);
		focussing.append(index);
		HeadwayLogger.info(" focussed node(s): " + focussing.toString());
	}

	/**
	 * Records the node in exposed so exposeDependents skips it, then exposes it using the stored
	 * expandPartitions and expandTarget flags.
	 */
	private void exposeNode(ViewContext context, List<HiNode> exposed, HiNode node) {
		
		exposed.add(node);
		// Expand towards children to expand children + also expand packages
		// inside partitions
		ExposeOperation op = new ExposeOperation(node, context.getModel()
				.getHierarchy(), expandPartitions, expandTarget, context.getModel().options, false);
		op.run();

		// Direction 1 runs before direction 0; both share the exposed list.
		if (this.exposeDependents) {
			HeadwayLogger.info(" Dependents will be exposed, since " + exposeDependents);
			// Expand towards the nodes related to this one in both directions
			exposeDependents(context, exposed, node, (byte) 1);
			exposeDependents(context, exposed, node, (byte) 0);

		} else {
			HeadwayLogger.info(" Dependents will NOT be expanded.");
		}
	}

	private void exposeDependents(ViewContext context, List<HiNode> exposed, HiNode node, byte direction) {
		// Hidden or null nodes contribute no dependents.
		if (node == null || node.isHidden())
			return;

		// For a non-root node each dependent is lifted to its topmost ancestor; for the root, the
		// nearest ancestor is used.
		boolean showEdgesAtTop = !node.isRoot();


		// Get the edges
		Dependency deps = null;

		// The node fills end 0 for direction 1 and end 1 otherwise, the other end left null, and
		// getNodes(direction) is iterated.
		if (direction == 1) {
			deps = new Dependency(node, null, true);
		} else {
			deps = new Dependency(null, node, true);
		}

		
		for (HiNode dep : deps.getNodes(direction)) {
			HiNode ancestor = null;
			
			if (showEdgesAtTop) {
				ancestor = findTopmostAncestor(node.getName(), dep);
			}
			else {
				ancestor = findNearestAncestor(node.getName(), dep);					
			}
			
			// Only findNearestAncestor can return null here: a node under the root then shows the
			// dependent itself, otherwise the topmost search result is used.
			if (ancestor == null) {
				// Parent of node is the root, hence show dep itself
				if (node.getParent().isRoot()) {
					ancestor = dep;
				}
				else {
					ancestor = findTopmostAncestor(node.getName(), dep);	
				}
			}
			// Children of the exposed ancestor stay collapsed when the source node is not
			// expanded.
			if (ancestor != null && !exposed.contains(ancestor)) {
				Boolean collapseChildren = Boolean.valueOf(!node.isExpanded());
				ExposeOperation cop = new ExposeOperation(ancestor, context.getModel().getHierarchy(), false, collapseChildren, context.getModel().options, true);
				cop.run();
			}
		}
	}

	// Climbs from the node while its parent is not the root and has the name p.
	protected HiNode findTopmostAncestor(String p, HiNode node) {
		// Example: dependent D whose parent P1 is named p and whose grandparent P2, also named p,
		// sits under the root gives P2; if D's parent has another name, D itself is returned.
		if (node.getParent() != null && !node.getParent().isRoot()
				&& node.getParent().getName().equals(p)) {
			return findTopmostAncestor(p, node.getParent());
		}
		return node;
	}

	// Find the nearest node, starting at node itself, whose name is p, or null
	private HiNode findNearestAncestor(String p, HiNode node) {
		
		// Starts at the node itself and climbs to the top; null if no node on the path, root
		// included, has name p.
		if (node.getName().equals(p)) {
			return node;
		}
		if ( node.getParent() != null) {
			return findNearestAncestor(p, node.getParent());
		}
		
		return null;

	}
	
}
