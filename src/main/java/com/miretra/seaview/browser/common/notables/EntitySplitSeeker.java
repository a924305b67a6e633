/*
 * Finds expandable items whose own collaboration graph falls apart into more than one connected
 * component, and lists each one as a SplitInfo carrying that component count. findNotables starts
 * a recursive walk at the context root, and collectSplitItems tests each node before descending
 * into its children. The three columns read the component count, the qualified name and the node
 * itself from each SplitInfo, and hand summary rows to valueForRow.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeCellRenderers;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.issues.SplitInfo;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.columns.ColumnBuilder;
import com.miretra.seaview.browser.common.columns.DetailColumn;
import com.miretra.seaview.browser.common.columns.NodeColumn;
import com.miretra.seaview.browser.common.columns.ValueColumn;
import com.miretra.widgets.tables.FormattedCellRenderer;
import com.miretra.widgets.tables.SummaryRow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class EntitySplitSeeker extends NotableSeeker {
	
	/**
	 * Header icon for the group count column; configure may replace it and the GroupCountColumn
	 * constructor reads it, so configure must run first.
	 */
	private String itemsIcon = "orphan.gif";
	
	@Override
	public void configure(Element config, BrowserController controller) {
		
		super.configure(config, controller);
		
		if (config.getAttributeValue("items-icon") != null)
			itemsIcon = config.getAttributeValue("items-icon");
	
	}
	
	@Override
	protected void setupColumns(ColumnBuilder builder) {
		
		// Drops the builder's first existing column before the split-specific ones are appended.
		builder.removeColumn(builder.getColumn(0));
		builder.addColumn(new GroupCountColumn());
		builder.addColumn(new SplitDetailColumn());
		builder.addColumn(new ItemNameColumn());
		builder.setSorting(true, 0);
		
	}
	
	private class ItemNameColumn extends NodeColumn {
		
		public ItemNameColumn() {
			
			super(new NodeTextRenderer(EntitySplitSeeker.this.controller, true, false));
			super.setCellRenderer(NodeCellRenderers.create(true, false));
			
			this.setHeader("Name");
			this.setTooltipText("Item containing disconnected groups");
			
		}
		
		@Override
		public Object computeValue(Object anObject) {
			
			if (anObject instanceof SummaryRow)
				return valueForRow((SummaryRow) anObject);
			
			return valueFor(((SplitInfo) anObject).node);
			
		}
		
	}
	
	private class SplitDetailColumn extends DetailColumn {
		
		@Override
		public Object computeValue(Object anObject) {
			
			if (anObject instanceof SummaryRow)
				return valueForRow((SummaryRow) anObject);
			
			// Nodes without a qualified name show "..." instead of an empty cell.
			if(((SplitInfo)anObject).node.hasQualifiedName()) {
				return ((SplitInfo)anObject).node.getQualifiedName();
			} else {
				return "...";
			}
			
		}
		
	}
	
	private class GroupCountColumn extends ValueColumn {
		
		public GroupCountColumn() {
			
			this.setValueClass(Integer.class);
			this.setPreferredWidth(50);
			this.setMaxWidth(200);
			this.setCellRenderer(new FormattedCellRenderer(NumberFormat.getInstance()));
			this.getSorter().setAscending(false);
			
			this.setHeader("#C");
			if (itemsIcon != null && !itemsIcon.trim().equals("")) {
				this.setHeaderIcon(controller.getApplication().getSettings().getIconRegistry().getIconDef(itemsIcon).getImageIcon());
			}
			this.setTooltipText("Number of disconnected groups");
			
		}
		
		@Override
		public Object computeValue(Object anObject) {
			
			if (anObject instanceof SummaryRow)
				return valueForRow((SummaryRow) anObject);
			
			// Shows the component count the SplitInfo was built with in collectSplitItems.
			return ((SplitInfo) anObject).groupCount;
			
		}
		
		@Override
		public Object valueFor(HiViewObject node) {
			
			// Rows are SplitInfo objects, so there is no per-node value; computeValue supplies the
			// count instead.
			return null;
			
		}
		
	}
	
	/**
	 * hook the finder
	 */
	@Override
	protected List<SplitInfo> findNotables(HiViewContext context) {
		
		List<SplitInfo> items = new ArrayList<SplitInfo>();
		collectSplitItems(context, context.getRoot(), items);
		return items;
		
	}
	
	/**
	 * walk the tree looking for split entities
	 */
	protected void collectSplitItems(HiViewContext context, HiViewObject part, List<SplitInfo> items) {
		
		// Only expandable, visible nodes are tested; a node that fails either check is not
		// reported, but its children are still walked below.
		if(part.isExpandable() && part.isVisible()) {
			
			CollabGraph g = part.getCollabGraph(false);
			
			// Clustering runs on the node's own graph with the node passed in, and only its
			// connected components are read.
			Clustering clusteringResult = new Clustering(g, part, false, true, true);
			// One component means everything inside is connected; with 3 unconnected groups, for
			// example, a SplitInfo with count 3 is recorded.
			if(clusteringResult.components.size() > 1) {
				
				items.add(new SplitInfo(part, clusteringResult.components.size()));
				
			}
			
		}
		
		// Recursion depth follows the tree depth, and each child is visited once in iterator
		// order, so the list ends up in depth-first preorder.
		if(part.hasChildren()) {
			
			NodeIterator kids = part.children();
			while(kids.hasNext()) {
				
				collectSplitItems(context, kids.next(), items);
				
			}
			
		}
		
	}
	
}
