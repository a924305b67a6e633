/*
 * Graph builder that reports itself as incremental and stores nested units as alias units of their
 * type name. Edge flags other than 1, 2, 4 and 1024 are reduced to 8. Unless legacy mode is set,
 * the build folds every nested alias into the alias of its enclosing type, between the primary
 * pass and the bean pass.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.xb.XbSettings;

import java.util.ArrayList;

/**
 * A graph builder that resolves nested units as alias units.
 */
public class LightGraphBuilder extends GraphBuilder {

	/**
	 * When true, the alias merge is skipped and nested aliases stay in the graph.
	 */
	private final boolean legacyMode;

	public LightGraphBuilder(XBaseBuilder context, boolean legacyMode) {
		super(context);
		this.legacyMode = legacyMode;
	}

	@Override
	public boolean isIncremental() {
		return true;
	}

	@Override
	protected NodeKey resolveNode(GraphUnit unit,
			boolean forNewLink) {

		if (unit instanceof NestedUnit) {
			// The substitute alias is looked up without the new-link state reset.
			unit = new AliasUnit(unit.getTypeName());
			forNewLink = false;
		}

		return super.resolveNode(unit, forNewLink);
	}

	@Override
	protected Edge linkEdge(NodeKey node1, NodeKey node2, int flag) {
		// For example, a bean property link with 4096 or a super type link with 16384 is stored
		// with flag 8.
		if (flag != 1
				&& flag != 2
				&& flag != 4
				&& flag != 1024) {
			flag = 8;
		}
		return XbSettings.link(node1, node2, flag);
	}

	@Override
	protected void buildGraph() {

		linkPrimary();

		if (!legacyMode) {
			mergeAliases();
		}

		super.linkBeanDefinitions();

		super.finishLinking();
	}

	private void mergeAliases() {

		// redirect edges of nested aliases to the enclosing units
		graph.getEdges().parallelStream().forEach(edge -> {

			NodeKey source = resolveAliasTarget(edge.source);
			NodeKey target = resolveAliasTarget(edge.target);

			if (edge.source != source || edge.target != target) {
				XbSettings.link(source, target, 8);
			}

		});

		// fold the nested aliases into their enclosing units and drop them
		new ArrayList<NodeKey>(graph.getNodes()).parallelStream().filter(item -> {
			NodeKey node = item;
			if (node.content instanceof AliasUnit) {
				AliasUnit u = (AliasUnit) node.content;
				if (u.getTypeName().isNested()) {
					// find the enclosing unit
					NodeKey target = graph.nodeFor(
							u.getTypeName().getEnclosingName());

					if (target != null) {
						// Locked because the filter runs in parallel and several nested aliases
						// can share one enclosing unit. For a nested refCount of 3 and aliasCount
						// of 1, the enclosing unit gains 3 refs and 2 aliases.
						synchronized (target.content) {
							((AliasUnit) target.content).refCount += u.refCount;
							((AliasUnit) target.content).aliasCount += u.aliasCount;
							((AliasUnit) target.content).aliasCount++;
						}
					}

					// The nested alias is removed even when no enclosing node was found.
					return true;
				}
			}
			return false;
		}).forEachOrdered(node -> {

			node.remove();
		});
	}

	/**
	 * Maps a nested alias to the node for its enclosing name. Any other node maps to itself.
	 */
	private NodeKey resolveAliasTarget(NodeKey node) {
		if (node.content instanceof AliasUnit) {
			AliasUnit u = (AliasUnit) node.content;

			if (u.getTypeName().isNested()) {
				node = graph.nodeFor(
						u.getTypeName().getEnclosingName());
			}
		} else {
			// Non-alias nodes resolve to themselves.
			return node;
		}
		return node;
	}
}
