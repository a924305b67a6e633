/*
 * Spotlights the nodes linked by a dependency from one named node to another. Both names are
 * resolved, the ends selected by the relationship are lifted to ancestors and collected, and that
 * list is exposed and focused before rendering.
 */
package com.brivimex.api.handlers;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.hiView.HiNode;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.commands.SpotlightByRelationshipCommand;
import com.brivimex.api.results.CommandResult;
import com.brivimex.api.results.ViewResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Spotlight the dependencies from a source package to a target package.
 * 
 */
public class SpotlightByRelationshipHandler extends DefaultViewHandler {

	public static String commandName = "spotlight-by-relationship";

	@Override
	public boolean handles(String command) {
		return commandName.equals(command);
	}

	@Override
	public CommandResult perform(ServerCommand command,
			Map<String, String> getparams, ViewContext context) {
		SpotlightByRelationshipCommand spotlightCommand = (SpotlightByRelationshipCommand) command;
		String[] ids = spotlightCommand.getIds();
		// Anything other than exactly two ids, or a name that does not resolve, skips exposure and
		// only renders the current view.
		if (ids != null && ids.length == 2) {
			HiNode from = findNodeByName(context, ids[0]);
			HiNode to = findNodeByName(context, ids[1]);
			if (from != null && to != null) {
				List<HiNode> focused = new ArrayList<HiNode>();
				
				Dependency dep = new Dependency(from, to, true);

				String relationship = spotlightCommand.getRelationship();
				
				// A null relationship counts as both; "from" collects end 0 nodes, "to" end 1
				// nodes, and any other value collects nothing.
				if (relationship == null || "from".equals(relationship) ||"both".equals(relationship)) {
					collectRelated(dep, focused, (byte) 0);
				}
				if (relationship == null || "to".equals(relationship) || "both".equals(relationship)) {
					collectRelated(dep, focused, (byte) 1);
				}

				// The same list serves as both the nodes to expose and the nodes to focus.
				this.expose(context, spotlightCommand.isIncludeDependencies(),
						true, spotlightCommand.isIncludeDependents(), focused,
						focused);
			}
		}
		return new ViewResult(renderView(context, getparams));
	}

	private void collectRelated(Dependency dep, List<HiNode> focused,
			byte direction) {
		
		// Nothing removes duplicates, so a node collected in both directions appears twice.
		for (HiNode node : dep.getNodes(direction)) {
			HiNode ancestor = findTopmostAncestor(node.getName(), node);
			if (ancestor == null) {
				ancestor = node;
			}
			focused.add(ancestor);
		}
	}

}
