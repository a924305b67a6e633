/*
 * Lists collaboration tangles as notables: findTangles clusters the collaboration graph of a
 * scope, and each cycle cluster whose nodes share a non-root common ancestor becomes a TangleInfo
 * row. The four columns added in setupColumns read the item count, folder count, scope name and
 * scope node from that TangleInfo, and hand summary rows to valueForRow instead. configure
 * replaces the default titles, tooltips and icons from XML attributes. The column constructors
 * copy those fields when they are built, so configure has to run before setupColumns for the
 * settings to show.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.clustering.Cluster;
import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiViewScope;
import com.miretra.foundation.hiView.NodeCellRenderers;
import com.miretra.foundation.hiView.issues.TangleInfo;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.columns.ColumnBuilder;
import com.miretra.seaview.browser.common.columns.NodeColumn;
import com.miretra.seaview.browser.common.columns.NodeLabelColumn;
import com.miretra.seaview.browser.common.columns.ValueColumn;
import com.miretra.widgets.tables.FormattedCellRenderer;
import com.miretra.widgets.tables.SummaryRow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class CollaborationTanglesSeeker extends NotableSeeker {
	
	/**
	 * Defaults used when configure finds no matching attribute; an empty icon name means the
	 * header gets no icon.
	 */
	private String containersTitle = "#F";
	private String itemsTitle = "#I";
	private String containersTip = "Number of folders";
	private String itemsTip = "Number of items";
	private String itemsIcon = "";
	private String containersIcon = "";
	
	@Override
	public void configure(Element config, BrowserController controller) {
		// The base class reads its own attributes first; each attribute below replaces its default
		// only when present, so an absent attribute leaves the field unchanged.
		super.configure(config, controller);
		
		if (config.getAttributeValue("containers-title") != null)
			containersTitle = config.getAttributeValue("containers-title");
		
		if (config.getAttributeValue("containers-tip") != null)
			containersTip = config.getAttributeValue("containers-tip");
		
		if (config.getAttributeValue("containers-icon") != null)
			containersIcon = config.getAttributeValue("containers-icon");
		
		if (config.getAttributeValue("items-title") != null)
			itemsTitle = config.getAttributeValue("items-title");
		
		if (config.getAttributeValue("items-tip") != null)
			itemsTip = config.getAttributeValue("items-tip");
		
		if (config.getAttributeValue("items-icon") != null)
			itemsIcon = config.getAttributeValue("items-icon");
		
	}

	@Override
	protected void setupColumns(ColumnBuilder builder) {
		
		// Drops the builder's first existing column before the tangle-specific ones are appended.
		builder.removeColumn(builder.getColumn(0));
		
		builder.addColumn(new ItemCountColumn());
		builder.addColumn(new FolderCountColumn());
		builder.addColumn(new TangleLabelColumn());
		builder.addColumn(new TangleScopeColumn());
		
		builder.setSorting(true, 0);
		
	}
	
	/**
	 * Shows the scope node itself through the node renderer, so the cell looks like other node
	 * cells rather than plain text.
	 */
	private class TangleScopeColumn extends NodeColumn {
		
		public TangleScopeColumn() {
			
			super(new NodeTextRenderer(CollaborationTanglesSeeker.this.controller, true, false));
			super.setCellRenderer(NodeCellRenderers.create(true, false));
			
			this.setHeader("Tangle scope");
			this.setTooltipText("Smallest item that fully contains the tangle");
			
		}
		
		@Override
		public Object computeValue(Object anObject) {
	
			if (anObject instanceof SummaryRow) 
				return valueForRow((SummaryRow)anObject);
			
			// For a tangle row the value is whatever valueFor yields for the scope node, the same
			// value the column would give for that node directly.
			return valueFor(((TangleInfo)anObject).scope);
			
		}
		
	} // end of TangleScopeColumn class
	
	private class TangleLabelColumn extends NodeLabelColumn {
	
		@Override
		public Object computeValue(Object anObject) {
	
			if (anObject instanceof SummaryRow) 
				return valueForRow((SummaryRow)anObject);
			
			// Shows the scope's display name as plain text, unlike TangleScopeColumn, which
			// renders the node.
			return ((TangleInfo)anObject).scope.getDisplayName();
			
		}
		
	} // end of TangleLabelColumn class
	
	private class ItemCountColumn extends ValueColumn {
		
		public ItemCountColumn() {
			
			this.setValueClass(Integer.class);
			this.setPreferredWidth(50);
			this.setMaxWidth(100);
			this.setCellRenderer(new FormattedCellRenderer(NumberFormat.getInstance()));
			// A descending sort puts the largest tangles first when this column is sorted.
			this.getSorter().setAscending(false);
			
			this.setHeader(itemsTitle);
			// A blank or whitespace-only icon name skips the registry lookup, so the default empty
			// value fetches no icon.
			if(itemsIcon != null && !itemsIcon.trim().equals("")) {
				this.setHeaderIcon(controller.getApplication().getSettings().getIconRegistry().getIconDef(itemsIcon).getImageIcon());
			}
			this.setTooltipText(itemsTip);
			
		}
	
		@Override
		public Object computeValue(Object anObject) {
	
			if (anObject instanceof SummaryRow) 
				return valueForRow((SummaryRow)anObject);
			
			// The count is the number of nodes in the cycle cluster, as collected in findTangles.
			return ((TangleInfo)anObject).items.size();
			
		}
		
		@Override
		public Object valueFor(HiViewObject node) {
			
			// Rows are TangleInfo objects, not nodes, so there is no per-node count; computeValue
			// supplies the value instead.
			return null;
			
		}
		
	} // end of ItemCountColumn class
	
	private class FolderCountColumn extends ValueColumn {
		
		public FolderCountColumn() {
			
			this.setValueClass(Integer.class);
			this.setPreferredWidth(50);
			this.setMaxWidth(100);
			this.setCellRenderer(new FormattedCellRenderer(NumberFormat.getInstance()));
			this.getSorter().setAscending(false);
			
			this.setHeader(containersTitle);
			if(containersIcon != null && !containersIcon.trim().equals("")) {
				this.setHeaderIcon(controller.getApplication().getSettings().getIconRegistry().getIconDef(containersIcon).getImageIcon());
			}
			this.setTooltipText(containersTip);
			
		}
	
		@Override
		public Object computeValue(Object anObject) {
			
			if (anObject instanceof SummaryRow) 
				return valueForRow((SummaryRow)anObject);
			
			// Counts the distinct parents of the tangle's items: three items in one folder give 1,
			// and items spread over two folders give 2.
			return ((TangleInfo)anObject).containers.size();
			
		}
		
		@Override
		public Object valueFor(HiViewObject node) {
			
			return null;
			
		}
		
	} // end of FolderCountColumn class
	
	/**
	 * hook the finder
	 */
	@Override
	protected List<TangleInfo> findNotables(HiViewContext context) {
		
		// Tangles are always searched in the application's default scope, not in a scope chosen by
		// the caller.
		return findTangles(context, controller.getApplication().getSettings().getDefaultScope());
		
	}
	
	/**
	 * Finds the collaboration tangles within the given scope.
	 */
	public List<TangleInfo> findTangles(HiViewContext context, HiViewScope root) {
		
		List<TangleInfo> ts = new ArrayList<TangleInfo>();
		
		// The context is prepared for the scope before the graph is built from it.
		context.prepare(root);
		
		CollabGraph g = context.buildCollabGraph(root, false); //create the model
		// Only the cycles of this clustering are read; each cycle is treated as one tangle.
		Clustering clusteringResult = new Clustering(g, null, true, false, true);
	
		if (clusteringResult.cycles.size() > 0) {
			
			for(int ig=0; ig<clusteringResult.cycles.size(); ig++) {
				
				Cluster cGroup = clusteringResult.cycles.get(ig);
				
				HiViewObject owner = null;
				List<HiViewObject> containers = new ArrayList<HiViewObject>();
				List<HiViewObject> items = new ArrayList<HiViewObject>();
				
				for(int x=0; x<cGroup.getSubgraph().getNodes().size(); x++) {
					
					HiViewObject hvo = (HiViewObject)cGroup.getSubgraph().getNodes().get(x).data;
					
					if(owner == null) {
						
						//this is the first item in the clique
						owner = hvo;
						
					} else {
						
						// Folding commonAncestor over the nodes leaves owner as the ancestor
						// shared by every node seen so far, so after the loop it contains the
						// whole cluster.
						owner = owner.commonAncestor(hvo);
						
					}
					
					items.add(hvo);
					
					//catch the 'parent' if there is one & we haven't seen it before
					if (hvo.getParent() != null && !containers.contains(hvo.getParent())) {
						
						containers.add(hvo.getParent());
						
					}
					
				} // for each item in the clique
				
				// An empty cluster leaves owner null, and a tangle whose only shared ancestor is
				// the root has no narrower scope; both are skipped rather than listed.
				if (owner == null || owner.isRoot()) {
					
					continue;
					
				}
				
				ts.add(new TangleInfo(owner, items, containers));
				
			} // for each clique
			
		} // if we got a clique
		
		return ts;
		
	}
	
}
