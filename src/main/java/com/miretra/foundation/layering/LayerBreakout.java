/*
 * Builds a layered breakout tree for one or more ViewNodes: a PackageNode root holding layers of
 * LayerElements. Callers set the breakouts, depth, includeHidden and keepLabels first, then call
 * buildBreakout. That uses addChildren for a single node or addNodes for several. At each level
 * the nodes' dependency graph loses its invisible vertices unless hidden ones are included.
 * ComponentSet then splits the graph into components, and each component adds one layer with one
 * element per vertex. Expandable nodes recurse until depth runs out, and whether a node is
 * expandable depends on includeHidden.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.Vertex;
import com.miretra.foundation.graph.algorithm.ComponentOptions;
import com.miretra.foundation.graph.algorithm.ComponentSet;
import com.miretra.foundation.hiView.CompositeNode;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.ViewElement;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.builder.DependencyGraphBuilder;
import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines where to breakout a layering
 */
public class LayerBreakout {

	/**
	 * Taken from the LayeringContext. Supplies the separator and each node's pattern.
	 */
	protected final LayeringEnvironment	context;

	/**
	 * The nodes to break out. Null or empty gives an empty root described as <empty>.
	 */
	protected List<ViewNode> breakouts;

	/**
	 * How many levels of children are added below a single breakout. 0 adds the node itself as a
	 * leaf.
	 */
	protected int							depth;

	/**
	 * When true, invisible vertices stay in the graphs and every subsystem counts as expandable.
	 */
	protected boolean						includeHidden;

	/**
	 * When false, each expanded element's label is cleared.
	 */
	private boolean keepLabels = true;

	public LayerBreakout(LayeringContext context) {
		this.context = context.getContext();
	}

	public void setKeepLabels(boolean keepLabels) {
		this.keepLabels = keepLabels;
	}

	/**
	 * Replaces the list with a new one holding only this node.
	 */
	public void setBreakout(ViewNode breakout) {
		breakouts = new ArrayList<ViewNode>();
		breakouts.add(breakout);
	}
	
	public void setBreakouts(List<ViewNode> breakouts) {
		this.breakouts = breakouts;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	/**
	 * Changes sel, not this instance. sel is pointed at node; if that cannot expand, hidden nodes
	 * are switched on and the test is repeated. After that it falls back once to the parent.
	 * Returns the node to expand, or null. sel keeps includeHidden true and the last breakout it
	 * tried.
	 */
	public ViewNode resolveExpansion(LayerBreakout sel, ViewNode node) {
		sel.setBreakout(node);
		if (sel.isNotExpandable())
			sel.setIncludeHidden(true);

		if (sel.isNotExpandable()) {
			// A subsystem that cannot expand even with hidden nodes, or a node without a parent,
			// ends the search.
			if (node.isSubsystem() || node.getParent() == null) {
				HeadwayLogger.info("nothing to expand");
				return null;
			}

			node = node.getParent();
			sel.setBreakout(node);
			if (sel.isNotExpandable()) {
				HeadwayLogger.info("nothing to expand");
				return null;
			}
		}

		return node;
	}

	/**
	 * True when no breakout is an ancestor of another, checked pairwise; identity skips comparing
	 * a node with itself. A null or empty list counts as not disjoint.
	 */
	public boolean isDisjoint() {
		if(breakouts != null && breakouts.size() > 0){
			for(int i = 0; i < breakouts.size(); i++){
				ViewNode left = breakouts.get(i);
				for(int j = 0; j < breakouts.size(); j++){
					ViewNode right = breakouts.get(j);
					if(left != right && left.isAncestorOf(right)) return false;
				}
			}
			return true;
		}else return false;
	}

	/**
	 * Null or empty lists are not expandable, and a list of several nodes always is. A single node
	 * follows isExpandable.
	 */
	public boolean isNotExpandable() {
		return breakouts == null || breakouts.size() == 0 || !isExpandableList(breakouts);
	}

	public PackageNode buildBreakout(LayeringParameters params) {
		// Each call creates a new root. '?' is the separator when there is no environment.
		PackageNode breakout = new LayeringParameters(context!= null? context.getSeparator() : '?').createRoot();

		if(breakouts != null){
			// A single breakout adds its children. Several breakouts are laid out together as
			// graph components at the top level.
			if(breakouts.size() == 1) addChildren(null, breakout, breakouts.get(0), depth);
			else if(breakouts.size() > 1) addNodes(breakout, breakouts, depth);
		}
		breakout.setView(params.getView());

		String rootDesc = "<empty>";
		if(breakouts != null){
			if(breakouts.size() == 1){
				ViewNode root1 = breakouts.get(0);
				rootDesc = (root1.isRoot() ? "Top-level breakout" : "Subsystem breakout for '" + root1.getDisplayName(false) + "'");
			}else if(breakouts.size() > 0){
				rootDesc = "Multiple subsystem breakout";
			}
		}
		// For example, depth 2 on a root breakout gives "Top-level breakout (depth=2)".
		if (depth > 1)
			rootDesc += " (depth=" + depth + ")";

		breakout.setDescription(rootDesc);

		return breakout;
	}

	/**
	 * Builds one combined model from the nodes and lays out its dependency graph. Unlike
	 * addChildren, it passes depth on unchanged and sets no owner on the elements.
	 */
	protected void addNodes(LayerGroup2 parent, List<ViewNode> nodes, int depth){
		if (isExpandableList(nodes) || depth == 0) {
			CompositeNode model = new CompositeNode(nodes);
			Graph oe = new DependencyGraphBuilder(model).build(model.getRoot());

			if (!includeHidden) {
				// Removing while walking a copy keeps the loop off the graph's own vertex
				// collection as it shrinks.
				List<Vertex> toRemove = new ArrayList<Vertex>(oe.getVertices());// concurrency
																	// issues !

				for (Vertex oe_v : toRemove) {
					if (oe_v.data instanceof ViewElement && !((ViewElement) oe_v.data).isVisible()) {
						oe_v.remove();
					}
				}
			}

			// Each connected component becomes one layer of the parent group.
			ComponentSet components = new ComponentSet(oe, ComponentOptions.defaults());
			for (int i_c = 0; i_c < components.getComponentCount(); i_c++) {
				ComponentSet.Component c = components.getComponent(i_c);

				// Possibly add a sublayer
				Layer childs = parent.addLayer();
				for (int i_co = 0; i_co < c.size(); i_co++) {
					ViewNode node = (ViewNode) c.getVertex(i_co).data;

					LayerElement layerElement = childs.addElement();
					layerElement.setName(node.getName(false));
					// setPattern gets both the pattern text and the node itself.
					layerElement.setPattern(context.getPattern(node), node);

					if (depth > 0) {
						layerElement.setExpandable(isExpandable(node));
						if (layerElement.isExpandable())
							addChildren(layerElement, layerElement.getChildGroup(), node,
									depth);
					}

				}
			}

		}
	}

	// Add the child nodes of the given node to the given group.
	// If this is breakout layer, the parent will be null
	// Can be called several times and will add layerElements to the existing
	// LayerGroup
	public void addChildren(LayerElement parent, LayerGroup2 child,
			ViewNode node, int depth) {
		// Depth 0 adds node itself as a one-element layer. Otherwise each component of node's
		// child graph becomes a layer, and expandable children recurse with depth minus one. So
		// depth 2 adds children and grandchildren.
		if (isExpandable(node) || depth == 0) {
			if (depth == 0) {
				LayerElement leaf = child.addLayer().addElement();
				leaf.setName(node.getName(false));
				leaf.setPattern(context.getPattern(node), node);
				if (parent != null)
					leaf.setOwner(parent.getOwner());
			} else {

				Graph oe = node.getChildGraph(false);

				if (!includeHidden) {
					List<Vertex> toRemove = new ArrayList<Vertex>(oe.getVertices());// concurrency
																		// issues!

					for (Vertex oe_v : toRemove) {
						if (oe_v.data instanceof ViewElement && !((ViewElement) oe_v.data).isVisible()) {
							oe_v.remove();
						}
					}
				}

				ComponentSet components = new ComponentSet(oe, ComponentOptions.defaults());

				for (int i_c = 0; i_c < components.getComponentCount(); i_c++) {
					ComponentSet.Component c = components.getComponent(i_c);

					// Possibly add a sublayer
					Layer childs = child.addLayer();
					for (int i_co = 0; i_co < c.size(); i_co++) {
						ViewNode node_i = (ViewNode) c.getVertex(i_co).data;

						LayerElement childLayerElement = childs.addElement();
						childLayerElement.setName(node_i.getName(false));
						childLayerElement.setPattern(context.getPattern(node_i), node_i);
						// Children take the owner of the element they expand.
						if (parent != null)
							childLayerElement.setOwner(parent.getOwner());

						if (depth > 1) {
							childLayerElement.setExpandable(isExpandable(node_i));
							if (childLayerElement.isExpandable())
								addChildren(childLayerElement,
										childLayerElement.getChildGroup(), node_i,
										depth - 1);
						}

					}
				}

				// Top-level calls pass a null parent, so only nested elements are marked expanded
				// and may lose their labels.
				if (parent != null) {
					if(!keepLabels) parent.setLabel("");
					parent.setExpanded(true);
				}

			}
		}
	}

	/**
	 * Several nodes are treated as expandable without being examined.
	 */
	private boolean isExpandableList(List<ViewNode> list){
		if(list.size() > 1) return true;
		else if(list.size() == 0) return false;
		else return isExpandable(list.get(0));
	}


	// A node is expandable if it is a subsystem and, unless hidden nodes are
	// included, has a subsystem child.
	protected boolean isExpandable(ViewNode node) {
		if (!node.isSubsystem()){
			return false;
		}else{
			if(includeHidden) return true;
			else{
				// The scan stops at the first subsystem child.
				NodeIterator cs = node.getChildren();
				while (cs.hasNext()){
					if(cs.next().isSubsystem()) return true;
				}
			}
		}
		return false;
	}

}
