/*
 * Handles the "spotlight-by-relationship" command. It resolves exactly two node names as a from/to
 * pair, collects the nodes linked through that pair in the requested direction or directions, and
 * exposes and focuses them through the inherited `exposeNodes`. The current view is rendered in
 * every case, even when nothing is collected.
 */
package com.brivimex.api.viewhandlers;

import com.miretra.foundation.dependency.DependencyPair;
import com.miretra.foundation.hiView.HiViewObject;
import com.brivimex.api.commands.RelationshipCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.responses.Response;
import com.brivimex.api.responses.ViewResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpotlightByRelationshipHandler extends RelationshipHandler {
	public static String commandName = "spotlight-by-relationship";

	public SpotlightByRelationshipHandler() {
		super();
	}

	@Override
	public boolean handles(String cmd) {
		return commandName.equals(cmd);
	}

	@Override
	public Response execute(ServerCommand command,
			Map<String, String> request, ViewContext application) {

		RelationshipCommand cmd = (RelationshipCommand) command;
		String[] fromTo = cmd.getNodeNames();
		// Any count other than two, or a name that does not resolve, skips exposure entirely.
		if (fromTo != null && fromTo.length == 2) {
			HiViewObject from = findNode(application, fromTo[0]);
			HiViewObject to = findNode(application, fromTo[1]);
			if (from != null && to != null) {
				List<HiViewObject> nodes = new ArrayList<HiViewObject>();
				DependencyPair pair = new DependencyPair(from, to, true);
				String direction = cmd.getDirection();
				// Null or "both" collects directions 0 and 1. An unrecognized value collects
				// nothing, so `exposeNodes` only clears the selection.
				if (direction == null || "from".equals(direction)
						|| "both".equals(direction)) {
					collectRelated(pair, nodes, (byte) 0);
				}
				if (direction == null || "to".equals(direction)
						|| "both".equals(direction)) {
					collectRelated(pair, nodes, (byte) 1);
				}
				// The same list is used as the nodes to expose and as the focus targets, and
				// partitions are always expanded.
				exposeNodes(application, cmd.isExpandTarget(), true, cmd.isExposeDependents(), nodes, nodes);
			}
		}

		return new ViewResponse(renderView(application, request));
	}

	/**
	 * Each linked node is replaced by the topmost node of its same-named ancestor chain. The list
	 * is not de-duplicated, so two links that map to the same ancestor add it twice.
	 */
	private void collectRelated(DependencyPair pair,
			List<HiViewObject> nodes, byte direction) {
		Iterable<HiViewObject> relates = pair.getLinked(direction);
		for (Iterator iterator = relates.iterator(); iterator.hasNext();) {
			HiViewObject rmc = (HiViewObject) iterator.next();
			HiViewObject node = findAncestorNamed(rmc.getName(), rmc);
			if (node == null) {
				node = rmc;
			}
			nodes.add(node);
		}
	}
}
