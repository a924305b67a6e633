/*
 * Handles the "findByRealName" command. It resolves each non-empty source name, with its optional
 * type, to a view node, falling back to the root node when no usable name is given. It resets the
 * view's exposure, exposes those nodes and optionally their dependents, adds focus, and renders
 * the view. `bytecodeFound` records whether any lookup reported bytecode, and that decides the
 * response message. The `expand`/`expose` fields carry the options from `exposeNodes` into
 * `exposeNode` and `exposeDependents`.
 */
package com.brivimex.api.viewhandlers;

import com.miretra.foundation.actions.exposure.ExposureReset;
import com.miretra.foundation.actions.exposure.NodeExposure;
import com.miretra.foundation.dependency.DependencyPair;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Constants;
import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.responses.Response;
import com.brivimex.api.responses.ViewResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindByRealNameHandler extends ViewHandler {
	/**
	 * Assigned only when `exposeNodes` has items to expose; with no items these fields keep the
	 * previous call's values.
	 */
	protected boolean expandTarget;

	protected boolean expandPartitions;

	protected boolean exposeDependents;

	protected boolean focusOnTarget;

	/**
	 * Deprecated in favor of setting the focusOn list
	 */
	@Deprecated
	protected String focusPattern;

	/**
	 * Public, static and not final; `handles` compares against whatever value it holds at call
	 * time.
	 */
	public static String commandName = "findByRealName";

	/**
	 * Indicator that one or many of the nodes returned have bytecode
	 */
	private boolean bytecodeFound;

	public FindByRealNameHandler() {
		super();
	}

	@Override
	public boolean handles(String cmd) {
		return commandName.equals(cmd);
	}

	@Override
	public Response execute(ServerCommand cmd,
			Map<String, String> request, ViewContext application) {
		List<HiViewObject> nodes = new ArrayList<HiViewObject>();
		List<Object> focusOn = new ArrayList<Object>();
		Constants.pushBenchmark("ViewHandler_FindByRealName.perform()");
		FindByRealNameCommand findByNameCommand = (FindByRealNameCommand) cmd;

		// The names array must be non-null, because it is iterated directly. The types array may
		// be null.
		String[] sourceNames = findByNameCommand.getSourceNames();
		String sourceNamesText = "";
		for(String sourceName : sourceNames){
			sourceNamesText+=sourceName+" ; ";
		}
		HeadwayLogger.info(" Source Names provided: "+sourceNamesText);
		
		String[] sourceTypes = findByNameCommand.getSourceTypes();
		String sourceTypeText = "";
		if(sourceTypes!=null){
			for(String sourceType : sourceTypes){
				sourceTypeText+=sourceType+" ; ";
			}
		}
		HeadwayLogger.info(" Source Types provided: "+sourceTypeText);
		
		//lists of the non-empty names and their types - a type may be null.
		ArrayList<String> sourceNameList = new ArrayList<String>();
		ArrayList<String> sourceTypeList = new ArrayList<String>();
		// Blank or null names are dropped together with their type, which keeps the two lists
		// parallel by index. For example, names {"a","","b"} with types {"x","y",null} give names
		// [a,b] and types [x,null]. When types are given, the array must be at least as long as
		// the names array.
		for(int i=0; i<sourceNames.length; i++){
			String sourceName = sourceNames[i];
			if (sourceName != null && !sourceName.equals("")){
				sourceNameList.add(sourceName);
				if(sourceTypes!=null){
					sourceTypeList.add(sourceTypes[i]);
				} else {
					sourceTypeList.add(null);
				}
			}
		}
		sourceNamesText = "";
		for(String sourceName: sourceNameList){
			sourceNamesText+=sourceName+" ; ";
		}
		HeadwayLogger.info(" Source Names filtered: "+sourceNamesText);
		
		//reset the bytecode found indicator
		this.bytecodeFound = false;

		// When set, every resolved source node is also a focus target.
		focusOnTarget = findByNameCommand.isFocusOnTarget();

		if (sourceNameList.size() == 0) {
			HeadwayLogger.info(" Nodes = null or empty, using root as sourcename.");
			HiViewContext.NodeLookup lookup = application.resolveNode("root", null);
			if(lookup.hasBytecode) this.bytecodeFound = true;
			if (lookup.node != null) {
				nodes.add(lookup.node);
				if (focusOnTarget) {
					focusOn.add(lookup.node);
				}
			}
		} else {
			for (int i=0; i<sourceNameList.size(); i++) {
				String sourceName = sourceNameList.get(i);
				String srcType = sourceTypeList.get(i);
				// An empty type becomes null, so `resolveNode` gets null for both a missing and a
				// blank type.
				srcType = ((srcType != null && !srcType.equals(""))?srcType:null);
				if (sourceName.equals("")) {
					continue;
				}
				HiViewContext.NodeLookup lookup = application.resolveNode(sourceName, srcType);
				if(lookup.hasBytecode) this.bytecodeFound = true;
				if (lookup.node != null) {
					nodes.add(lookup.node);
					if (focusOnTarget) {
						focusOn.add(lookup.node);
					}
				}
			}
		}
		// With no nodes, `exposeNodes` only clears the selection, so the view renders as it
		// stands.
		if (nodes.isEmpty()) {
			HeadwayLogger
					.info("No node found for that name, returning current view. ");
		}

		// The pattern is resolved without a type, and its node is added to focus only when the
		// lookup both reported bytecode and found a node.
		focusPattern = findByNameCommand.getFocusOnPattern();
		if (focusPattern != null && !focusPattern.trim().equals("")) {
			HiViewContext.NodeLookup lookup = application.resolveNode(focusPattern, null);
			if(lookup.hasBytecode) this.bytecodeFound = true;
			if (lookup.hasBytecode)
				if (lookup.node != null) {
					focusOn.add(lookup.node);
				}
		}
		HeadwayLogger.info("focusOn is: " + focusOn);

		// Must run before `renderView`, so the rendered view reflects the new exposure and focus.
		exposeNodes(application, findByNameCommand.isExpandTarget(),
				findByNameCommand.isExpandPartitions(), findByNameCommand
						.isExposeDependents(), nodes, focusOn);

		Constants.popBenchmark("ViewHandler_FindByRealName.perform()");
		ViewResponse response = new ViewResponse(renderView(application, request));
		// When no lookup (names, root or pattern) reported bytecode, the response carries a
		// message explaining what is shown.
		if(!this.bytecodeFound){
			if(sourceNameList!=null){
				response.message = "No bytecode found for search item - showing nearest ancestor.";
			}else{
				response.message = "No search item given.";
			}
		}
		//if nodes size is 1 and its leaf and not pruned then give user editing info
		if(nodes.size()==1 && nodes.get(0).isLeaf() && !nodes.get(0).isPruned()){
			response.hint = "To show the Structure Map click the Full Refresh button above (when your build is completed).";
		}
		return response;
	}

	/**
	 * The selection is cleared first. With items, the exposure is reset, each item is exposed, and
	 * `applyExposure` runs once after all of them. Focus entries may be nodes, or dependency pairs
	 * whose endpoint 0 and then endpoint 1 are focused; other types are ignored. One
	 * `ancestorList` is shared across items, so a node exposed as an item is not exposed again as
	 * a dependent.
	 */
	protected void exposeNodes(ViewContext application,
			boolean expandTarget, boolean expandPartitions,
			boolean exposeDependents, List<HiViewObject> exposureItems,
			List<?> focusOn) {
		Constants.pushBenchmark("ViewHandler_FindByRealName.expose()");

		application.getGraph().setSelection((HiViewObject) null, false);
		if (exposureItems.size() == 0) {
			return;
		}
		this.expandTarget = expandTarget;
		this.expandPartitions = expandPartitions;
		this.exposeDependents = exposeDependents;

		List<HiViewObject> ancestorList = new ArrayList<HiViewObject>();
		ExposureReset actionLog = new ExposureReset(application.getGraph()
				.getStructure());
		actionLog.apply();

		for (HiViewObject itemToExpose : exposureItems) {
			exposeNode(application, ancestorList, itemToExpose);
		}
		application.getGraph().applyExposure();

		if (focusOn != null) {
			for (Object o : (List) focusOn) {
				if (o instanceof HiViewObject) {
					HiViewObject focusNode = (HiViewObject) o;
					focusNode(application, focusNode.getId());
				} else if (o instanceof DependencyPair) {
					DependencyPair pair = (DependencyPair) o;
					HiViewObject fromNode = pair.getEndpoint((byte) 0);
					focusNode(application, fromNode.getId());
					HiViewObject toNode = pair.getEndpoint((byte) 1);
					focusNode(application, toNode.getId());
				}
			}
		}
		Constants.popBenchmark("ViewHandler_FindByRealName.expose()");
	}

	/**
	 * The buffer only ever holds this one id.
	 */
	private void focusNode(ViewContext application, long focusID) {
		StringBuffer done = new StringBuffer();
		application.getGraph().addFocus(focusID);
		done.append(focusID);
		HeadwayLogger.info(" focussed node(s): " + done.toString());
	}

	private void exposeNode(ViewContext application,
			List<HiViewObject> ancestorList, HiViewObject itemToExposeNode) {
		// Added before dependents are exposed, so `exposeDependents` skips the item itself.
		ancestorList.add(itemToExposeNode);
		NodeExposure action = new NodeExposure(itemToExposeNode,
				application.getGraph().getStructure(), expandPartitions,
				expandTarget, application.getGraph().exposureLog, false);
		action.apply();
		// Dependents are exposed for direction 1 and then direction 0.
		if (exposeDependents) {
			HeadwayLogger.info(" Dependents will be exposed, since "
					+ exposeDependents);
			exposeDependents(application, ancestorList, itemToExposeNode,
					(byte) 1);
			exposeDependents(application, ancestorList, itemToExposeNode,
					(byte) 0);
		} else {
			HeadwayLogger.info(" Dependents will NOT be expanded.");
		}
	}

	private void exposeDependents(ViewContext application,
			List<HiViewObject> ancestorList, HiViewObject node, byte direction) {
		// Null or already expanded nodes are skipped.
		if (node == null || node.isExpanded()) {
			return;
		}
		// For a non-root node each linked node is lifted with `findAncestorNamed`; for the root,
		// `searchAncestors` looks for a node with the root's name.
		boolean searchForAncestors = !node.isRoot();
		// the supplied node is the source for direction 1, the target otherwise
		DependencyPair pair;
		if (direction == 1) {
			pair = new DependencyPair(node, null, true);
		} else {
			pair = new DependencyPair(null, node, true);
		}
		Iterable<HiViewObject> deps = pair.getLinked(direction);
		for (HiViewObject n : deps) {
			HiViewObject depNode = null;
			if (searchForAncestors) {
				depNode = findAncestorNamed(node.getName(), n);
			} else {
				depNode = searchAncestors(node.getName(), n);
			}
			/*
			 * no ancestor with the supplied node's name: fall back to the
			 * nearest named ancestor, or the dependency itself when the
			 * supplied node's parent is the root.
			 */
			if (depNode == null) {
				if (!node.getParent().isRoot()) {
					depNode = findAncestorNamed(node.getName(), n);
				} else {
					depNode = n;
				}
			}
			// Nodes already exposed as items are not exposed again as dependents.
			if (depNode != null && !ancestorList.contains(depNode)) {
				// The negation of the node's `isForward` goes into the same argument position that
				// `exposeNode` uses for `expandTarget`.
				Boolean isForward = !(node.isForward());
				NodeExposure action = new NodeExposure(depNode,
						application.getGraph().getStructure(), false,
						isForward, application.getGraph().exposureLog, true);
				action.apply();
			}

		}
	}

	/**
	 * Climbs while the parent has the given name and is not the root, and returns the topmost such
	 * node. For example, with root > p("x") > q("x") > n, `findAncestorNamed("x", n)` returns p.
	 * It returns the item itself when its parent's name differs or its parent is null or the root,
	 * so it never returns null for a non-null item.
	 */
	protected HiViewObject findAncestorNamed(String name,
			HiViewObject theItemTo) {
		HiViewObject parent = theItemTo.getParent();
		if (parent == null || parent.isRoot()) {
			return theItemTo;
		}
		if (parent.getName().equals(name)) {
			return findAncestorNamed(name, parent);
		}
		return theItemTo;
	}

	/**
	 * Walks up from startItem looking for a node with the given name; if none
	 * is found before reaching the top of the tree, it will return null.
	 * 
	 * @param name
	 * @param startItem
	 * @return startItem itself or its nearest ancestor with the given name,
	 *         or null.
	 */
	private HiViewObject searchAncestors(String name, HiViewObject startItem) {
		// The recursion ends at the first node without a parent, so its depth is at most the
		// tree's depth.
		if (startItem.getName().equals(name)) {
			return startItem;
		}
		HiViewObject nxtAnc = startItem.getParent();
		if (nxtAnc != null) {
			return searchAncestors(name, nxtAnc);
		}
		return null;

	}

}
