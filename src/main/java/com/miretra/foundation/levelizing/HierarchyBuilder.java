/*
 * Builds the levelized grid of a structure map: a container's children become layers of cells
 * ordered by dependency rank, grouped by the model's grouping policy and expanded recursively.
 * populateChildren is the core. If the shell already has CellMetaNode children from an earlier
 * layout, it copies that grid's shape and cell properties. Otherwise it takes the shell's graph
 * through the configured filters, can split it into component groups, and hands it to
 * populateFromGraph, which assembles a CSGroup tree that populateGroups lays out one layer per
 * rank. rebuild first records the existing cells by key so the new population can reuse them and
 * keep their expansion state. expand and rebuild both finish by applying the map node's manual
 * overrides.
 */
package com.miretra.foundation.levelizing;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.analysis.ComponentAnalyzer;
import com.miretra.foundation.analysis.ComponentGroup;
import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.graph.layout.RankOrdering;
import com.miretra.foundation.graph.layering.SortedLayeredGraph;
import com.miretra.foundation.grouping.CSGroup;
import com.miretra.foundation.grouping.GroupAssembler;
import com.miretra.foundation.grouping.GroupNode;
import com.miretra.foundation.grouping.GroupingGraph;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.PassThroughFilter;
import com.miretra.foundation.hiView.ViewOptions;
import com.miretra.foundation.hiView.filters.ScopeFilter;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.ExpanderContent;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.IconContent;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringBuilder;
import com.miretra.foundation.layering.LayeringContext;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.runtime.CellMetaNode;
import com.miretra.foundation.layering.runtime.EntityProxyNode;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.restructuring.engine.RestructuringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * A hierarchy builder that builds the hierarchy for a given seed, grouping the
 * components at each level.
 */

public class HierarchyBuilder extends LayeringBuilder
{

	private final ViewOptions viewOptions;

	/**
	 * Constructor for HierarchyBuilder.
	 */
	public HierarchyBuilder(LayoutSettings settings)
	{
		super(settings);
		// Read once from the model; every GroupingGraph built here gets these options.
		viewOptions = settings.getModel().getViewOptions();
	}

	/**
	 * @see com.miretra.foundation.layering.LayeringBuilder#isExpandable(HiViewObject)
	 */
	@Override
	protected boolean isExpandable(HiViewObject expandable)
	{
		// Any non-null object counts as expandable, so expand returns early only for null.
		if ( expandable != null )
		{
			return true;
		}
		else
			return false;
	}

	/** Method buildRoot.
	 * @return GeneratedMapNode
	 */
	public LevelizedStructureMap.GeneratedMapNode buildRoot(LayoutSettings settings, Element src)
	{
		// Forced expansions apply only to a fresh map where src is null. One expansion goes
		// through expand and several through expandAll; an empty list does nothing.
		LevelizedStructureMap.GeneratedMapNode m = (LevelizedStructureMap.GeneratedMapNode) settings.createMapNode(true, src);

		// set top-level forced expansions
		if ( src == null && forcedExpansions != null )
		{
			if ( forcedExpansions.size() == 1 )
			{
				expand(null, m, forcedExpansions.get(0), maxLevel);
			}
			else if ( forcedExpansions.size() > 1 )
			{
				expandAll(m, forcedExpansions, maxLevel);
			}
		}

		return m;
	}

	/**
	 * Builds the root of a structure map for a restructuring: from a selection (the grid of a
	 * layering) when one is given, else fresh from the top of the hierarchy set (or of the
	 * helper's view), expanded down to the depth set. The helper is marked to take its view again,
	 * since the map it works on has changed.
	 */
	public LevelizedStructureMap.GeneratedMapNode buildHierarchy(RestructuringHelper helper, Element selection)
	{
		LevelizedStructureMap.GeneratedMapNode root = buildRoot(settings, selection);
		if ( selection == null )
		{
			HiViewObject start = null;
			// The start node is the hierarchy's own context root if there is one, else the
			// helper's view root; with neither, the root stays as buildRoot left it.
			if ( hierarchy instanceof Hierarchy && ((Hierarchy) hierarchy).context != null )
			{
				start = ((Hierarchy) hierarchy).context.getRootNode();
			}
			else if ( helper.getView() != null )
			{
				start = helper.getView().getRootNode();
			}
			// Only a non-null top triggers a rebuild. It runs with no event, so rebuild keeps any
			// cells the root already holds.
			HiViewObject top = start != null ? findTop(this, start) : null;
			if ( top != null )
			{
				rebuild(root, top, null);
			}
		}
		helper.setRefreshNeeded(true);
		return root;
	}

	/** Method evaluateShell.
	 * @param hb
	 * @param node
	 * @return HiViewObject
	 * @see com.miretra.foundation.layering.LayeringBuilder#evaluateShell(LayeringBuilder,
	 *      HiViewObject)
	 */
	@Override
	public HiViewObject evaluateShell(LayeringBuilder hb, HiViewObject node)
	{
		// The shell and the evaluated mark are set before the leaf test, so a leaf-level builder
		// records them too; at leaf level null is returned instead of the node.
		hb.setShell(node);
		hb.setEvaluated(true);

		if ( hb.isLeafLevel() )
		{
			return null;
		}

		return node;
	}

	/**
	 * @see com.miretra.foundation.layering.LayeringBuilder#expand(Cell, Grid, HiViewObject, int)
	 */
	@Override
	public void expand(Cell parent, Grid parentGrid, HiViewObject shell, int level)
	{
		if ( !isExpandable(shell) )
		{
			return;
		}

		// A fresh population with no name map, active map or expansions, so no earlier cell is
		// reused. With an empty selection list, each node cell that populateGroups creates starts
		// collapsed.
		populateChildren(parentGrid, shell, null, null, null, new ArrayList<HiViewObject>());

		LevelizedStructureMap.GeneratedMapNode m = (LevelizedStructureMap.GeneratedMapNode) parentGrid.getMapNode();
		m.addManualOverrides();
	}

	private void populateChildren(Grid grid, HiViewObject shell, Map<Object, LayoutCell> nameMap, Map<Object, LayoutCell> activeMap,
			ArrayList<HiViewObject> expansions, ArrayList<HiViewObject> selections)
	{

		// Only a CellMetaNode among the children selects the copy path. The loop stops at the
		// first one, and last is null when none is found.
		if ( shell.getChildCount() > 0 )
		{
			// retrieve existing sub-grid end
			Object last = null;
			for ( Iterator<HiViewObject> i = shell.getChildren().iterator(); i.hasNext();)
			{
				last = i.next();
				if ( last instanceof CellMetaNode )
				{
					break;
				}
				else
				{
					last = null;
				}
			}

			if ( last instanceof CellMetaNode )
			{
				// The earlier grid is reached through the first meta node's cell, and its layer
				// and cell counts are copied so slots can be addressed by the same indexes below.
				// For example, an old grid with layers of 3 and 2 cells gives a new grid with
				// layers of 3 and 2 empty cells.
				Grid existingGrid = ((CellMetaNode) last).getCell().getLayer().getGrid();
				// populate layering
				for ( int l = 0; l < existingGrid.getLayerCount(); l++ )
				{
					grid.addLayer().setCellCount(existingGrid.getLayer(l).getCellCount());
				}

				LevelizedStructureMap.GeneratedMapNode m = (LevelizedStructureMap.GeneratedMapNode) grid.getMapNode();

				// populate children of this
				for ( Iterator<HiViewObject> i = shell.getChildren().iterator(); i.hasNext();)
				{
					HiViewObject child = i.next();
					if ( child instanceof CellMetaNode )
					{
						// take existing element cell and add it to its layer
						CellMetaNode metaNode = (CellMetaNode) child;

						// This relies on the copied shape: the meta node's layer index and cell
						// index pick the matching slot in the new grid.
						Cell childCell = grid.getLayer(metaNode.getCell().getLayer().getIndex()).getCell(
								metaNode.getCell().getIndex());

						// may have to 'adapt' metanode text to proxyNode
						EntityProxyNode wrapper = metaNode.findWrapper();
						if ( wrapper == null ) // no match or no proxyNode to adapt
						{
							if ( metaNode.getCell().getExpander() != null
									&& !metaNode.getCell().getExpander().trim().equals("") ) // expansion
							{
								// Only non-forced expanders are keyed, entered in the cell map and
								// given the expansion state of a same-keyed cell in nameMap.
								// Forced ones get an empty key and are not mapped.
								if ( !metaNode.getCell().isForcedExpansion() ) // not forced expansion
								{
									String expander = NodeKeys.keyOf(metaNode);
									childCell.setContent(new ExpanderContent(expander, metaNode));
									m.getCellMap().put(metaNode,
											childCell);
									Cell matchedCell = nameMap == null ? null : (Cell) nameMap
											.get(expander);
									if ( matchedCell != null )
									{
										childCell.setExpanded(matchedCell
												.isExpanded());
									}
								}
								else
								// leaf with label
								{
									childCell.setContent(new ExpanderContent("", metaNode));
								}
							}
							else
							// leaf with icon
							{
								childCell.setContent(new IconContent(metaNode.getIconName()));
								childCell.setExpanded(true);
							}
						}
						else
						// metanode which has a proxynode
						{
							wrapper.setMetaNode(metaNode);

							// The wrapper, not the meta node, is keyed and entered in the cell
							// map, so lookups by the proxy node find this cell.
							String expander = NodeKeys.keyOf(wrapper);
							childCell.setContent(new ExpanderContent(expander, wrapper));
							m.getCellMap().put(wrapper,
									childCell);
							Cell matchedCell = nameMap == null ? null : (Cell) nameMap.get(expander);
							if ( matchedCell != null )
							{
								childCell.setExpanded(matchedCell.isExpanded());
							}
						}

						// copy the properties of the existing cell
						childCell.setText(metaNode.getLabel(false));
						// Rank, metric, population, extent, weight and flag come from the earlier
						// cell, so the copied grid matches it without any graph work.
						childCell.setRank(metaNode.getCell().getRank());
						childCell.setMetric(metaNode.getCell().getMetric());
						childCell.setPopulated(metaNode.getCell().isPopulated(false));
						childCell.setExtent(metaNode.getCell().getExtent(false));
						childCell.setWeight(metaNode.getCell().getWeight());
						childCell.setFlagged(metaNode.getCell().isFlagged());

						// A pinned earlier cell is also marked as flagged in the copy.
						if ( metaNode.getCell().isPinned() )
						{
							childCell.setFlagged(metaNode.getCell().isPinned());
						}

						// Recursion goes through the wrapper when there is one, so the wrapper's
						// children are the ones walked.
						if ( metaNode.getCell().hasSubGrid() )
						{
							// traverse children of metaNode
							populateChildren(childCell.getSubGrid(), wrapper != null ? wrapper : metaNode, nameMap, activeMap, expansions, selections);
						}
					}
				}

				// Once an earlier grid has been copied, the graph-based population below is
				// skipped.
				return;
			}
		}

		LayoutSettings settings = grid.getMapNode().getSettings();

		HiGraph g;
		boolean pop = false;

		// Graph choice: without filters, the shell's own graph. With filters, a top-level shell
		// uses the primary filter and any other shell the secondary filter, and a pass-through
		// filter stands for the unfiltered graph.
		if ( settings.getFilters() == null )
		{
			g = shell.getGraph(false);
		}
		else
		{
			if ( shell.isTopLevel() )
			{
				if ( settings.getFilters().primary instanceof PassThroughFilter )
				{
					g = shell.getGraph(false);
				}
				else
				{
					g = settings.getFilters().primary.apply(shell);
				}
			}
			else
			{

				if ( settings.getFilters().secondary instanceof ScopeFilter )
				{
					g = settings.getFilters().secondary.apply(shell);
				}
				else if ( settings.getFilters().secondary instanceof PassThroughFilter )
				{
					g = shell.getGraph(false);
				}
				else
				{
					g = settings.getFilters().secondary.apply(shell);
				}
			}
		}

		// An empty graph leaves the grid with no layers.
		if ( g.getNodeCount() == 0 )
		{
			return;
		}

		// With component analysis and more than one group, all groups share a single new layer
		// with one expanded cell each, filled from that group's graph. Codes 1, 2 and 3 select the
		// OrphanGroup, Orphan and Tangle icons, and any other code sets no content.
		if ( settings.isComponentAnalysis() )
		{
			ComponentAnalyzer analyzer = new ComponentAnalyzer(g, shell, false, true, false);
			if ( analyzer.groups.size() > 1 )
			{
				Layer l = null;
                for (int h = 0; h < analyzer.groups.size(); h++)
                {
                	ComponentGroup context = analyzer.groups.get(h);
					HiGraph sub = context.getGraph();
					if ( l == null )
					{
						l = grid.addLayer();
					}
					Cell comp = l.addCell();
					if ( context.getType().getCode() == 1 )
					{
						comp.setContent(new IconContent("OrphanGroup"));
					}
					else if ( context.getType().getCode() == 2 )
					{
						comp.setContent(new IconContent("Orphan"));
					}
					else if ( context.getType().getCode() == 3 )
					{
						comp.setContent(new IconContent("Tangle"));
					}
					comp.setText(context.getLabel());
					comp.setExpanded(true);
					pop = true;

					populateFromGraph(sub, comp.getSubGrid(), nameMap, activeMap, expansions, selections);
				}
			}
		}

		// pop stays false when analysis is off or finds at most one group, so the whole graph is
		// laid out directly.
		if ( !pop )
		{
			populateFromGraph(g, grid, nameMap, activeMap, expansions, selections);
		}
	}

	// populate from a graph
	private void populateFromGraph(HiGraph g, Grid grid, Map<Object, LayoutCell> nameMap, Map<Object, LayoutCell> activeMap, ArrayList<HiViewObject> expansions,
			ArrayList<HiViewObject> selections)
	{
		// The graph is wrapped for grouping under the view options, assembled into a CSGroup tree
		// by the model's grouping policy, and laid out from its root into this grid.
		GroupingGraph gr = new GroupingGraph(g, false);
		gr.setViewOptions(viewOptions);
		LevelizedStructureMap.GeneratedMapNode m = (LevelizedStructureMap.GeneratedMapNode) grid.getMapNode();
		GroupAssembler assembler = new GroupAssembler(gr, m.getSettings().getGroupingPolicy());
		populateGroups(assembler.assemble(), grid, nameMap, activeMap, expansions, selections, m);
	}

	// populate from a CSGroup
	private void populateGroups(CSGroup gr, Grid grid, Map<Object, LayoutCell> nameMap, Map<Object, LayoutCell> activeMap, ArrayList<HiViewObject> expansions,
			ArrayList<HiViewObject> selections, LevelizedStructureMap.GeneratedMapNode m)
	{
		// Nodes are ranked with the standard ordering. Each rank with nodes gets exactly one new
		// layer, created when its first node is placed, so empty ranks add none.
		SortedLayeredGraph sg = new SortedLayeredGraph(gr.getGraph(), RankOrdering.standard());

		for ( int i = 0; i < sg.getRankCount(); i++ )
		{
			SortedLayeredGraph.Rank rn = sg.getRank(i);
			Layer lr = null;
            for (int j = 0; j < rn.getNodeCount(); j++)
            {
            	HiViewObject node = (HiViewObject) rn.getNode(j).data;
				HiViewObject parent = null;
				Cell match = null;
				// A group node with an item stands for a real element and is looked up by its node
				// key. One without an item is a pure group and is looked up by an IconContent of
				// its icon name, matching the content keys rebuild stores. A matched entry is
				// removed, so an earlier cell is reused at most once.
				if ( ((GroupNode) node).getItem() != null )
				{
					parent = HiViewResolver.resolve(rn.getNode(j).data);
					String lookup = NodeKeys.keyOf(parent);
					match = nameMap == null ? null : (Cell) nameMap.get(lookup);
					if ( match != null )
					{
						nameMap.remove(lookup);
					}
				}
				else
				{
					IconContent lookup = new IconContent(((GroupNode) node).getGroup().getIconName());
					match = nameMap == null ? null : (Cell) nameMap.get(lookup);
					if ( match != null )
					{
						nameMap.remove(lookup);
						match.setExpanded(true);
					}
				}

				if ( lr == null )
				{
					lr = grid.addLayer();
				}

				// A new cell starts expanded only if its element is among the selections. A reused
				// cell keeps its state and is appended at the end of this layer.
				if ( match == null )
				{
					match = lr.addCell();
					boolean found = false;
					if ( selections != null )
					{
						for ( Iterator<HiViewObject> selected = selections.iterator(); selected.hasNext();)
						{
							HiViewObject sel = selected.next();
							if ( sel == null )
							{
								continue;
							}
							if ( sel.equals(parent) )
							{
								found = true;
								break;
							}
						}
					}
					match.setExpanded(found);
				}
				else
				{
					lr.insertCell(lr.getCellCount(), match);
				}

				if ( parent != null )
				{
					String keyValue = NodeKeys.keyOf(parent);
					match.bind(keyValue, parent);
					m.getCellMap().put(parent, match);
					match.setText(parent.getLabel(false));

					// deal with active map (which maps expanders to match)
					if ( activeMap == null || activeMap.get(keyValue) == null )
					{
						// do nothing
					}
					else
					// expansion
					{
						// This branch runs only for keys found in activeMap. A cell whose parent
						// is a group is toggled first, and a cell still expanded after that is
						// toggled again.
						if ( match.getParentCell() != null && match.getParentCell().isGroup() )
						{
							match.toggleExpansion();
						}
						if ( match.isExpanded() )
						{
							match.toggleExpansion();
						}
					}

					// check ref
					if ( expansions != null && expansions.contains(parent) )
					{
						// An element listed in the event's expansions has its state flipped once
						// more.
						match.toggleExpansion();
					}

					// expand
					if ( match.isExpanded() && match.getContent() != null )
					{
						// Only an expanded cell with content is populated, recursively and with
						// the same maps; any other cell is collapsed.
						match.setPopulated(true);
						match.setExpanded(true);
						populateChildren(match.getSubGrid(), parent, nameMap, activeMap, expansions, selections);
					}
					else
					{
						match.collapse();
					}

				}
				else
				{
					// A pure group shows its name in parentheses with its group icon, is always
					// expanded, and lays out its members into its sub-grid; for example, a group
					// named core shows as "(core)".
					match.setText("(" + node.getName() + ")");
					match.setContent(new IconContent(((GroupNode) node).getGroup().getIconName()));
					match.setExpanded(true);

					populateGroups((CSGroup) node, match.getSubGrid(), nameMap, activeMap, expansions,
							selections, m);
				}
			}
		}
	}

	// rebuild extant portion of tree
	public void rebuild(Grid g, HiViewObject s, LayeringEvent le)
	{
		// clears the expandable/class map since were rebuilding.
		LevelizedStructureMap.GeneratedMapNode node = (LevelizedStructureMap.GeneratedMapNode) g.getMapNode();
		// Cleared first because population refills it with the cells actually placed.
		node.getCellMap().clear();

		Map<Object,LayoutCell> nameMap = new HashMap<Object,LayoutCell>();
		Map<Object,LayoutCell> activeMap = new HashMap<Object,LayoutCell>();

		// Earlier cells are recorded unless an event says not to retain them. Group cells are
		// keyed by their content and container node cells by their node key, and active ones are
		// also entered in activeMap.
		if ( le == null || (le != null && le.retainsCells()) )
		{
			List<LayoutCell> cells = (List<LayoutCell>) g.getCells(true);
			for ( LayoutCell c : cells )
			{
				// Each cell is refreshed before its content and active state are read.
				c.refresh();
				if ( c.isGroup() )
				{
					nameMap.put(c.getContent(), c);
					if ( c.isActive() )
					{
						activeMap.put(c.getContent(), c);
					}
				}
				else if ( c.getContent() != null && c.getContent().getNode() != null )
				{
					HiViewObject n = (HiViewObject) c.getContent().getNode();
					if ( n.isContainer() )
					{
						nameMap.put(NodeKeys.keyOf(n), c);
						if ( c.isActive() )
						{
							activeMap.put(NodeKeys.keyOf(n), c);
						}
					}
				}
			}
		}

		g.clearFlags(); // deletes grid flag
		// Expansions and selections come only from the event. Without an event, only reused cells
		// can start out expanded.
		populateChildren(g, s, nameMap, activeMap, (le != null ? le.getExpansions() : null), (le != null ? le.getSelections() : null));
		LevelizedStructureMap.GeneratedMapNode m = (LevelizedStructureMap.GeneratedMapNode) g.getMapNode();
		m.addManualOverrides();
	}
}
