/*
 * Finds non-container items that sit at the head of long or wide chains of dependents and shows
 * each item's chain depth and dependent count. seek2 walks the whole tree from the root. For each
 * non-container node, collectItems resets the shared maxDepth field and calls collectDependents,
 * which follows relevant incoming edges, gathers distinct reachable nodes and records the deepest
 * level reached. Kept nodes become NodeStats with the depth as count and the dependent total as
 * secondaryCount, which the two value columns display. Because maxDepth is instance state, a
 * single seeker must not run collectItems concurrently.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.NodeRendererFactory;
import com.miretra.foundation.hiView.stats.NodeStats;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.TextColumn;
import com.miretra.seaview.browser.common.columns.ValueColumn;
import com.miretra.widgets.tables.NumberCellRenderer;
import com.miretra.widgets.tables.TableMessage;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class HighestEntitySeeker extends BaseNotablesSeeker {
    
    public HighestEntitySeeker() {
    }
    
    
    @Override
    public void configure(Element config, BrowserController bc) {
        super.configure(config, bc);            
    }



  
	@Override
	protected void buildColumns(ColumnSet t) {
        
        // let the first column take up the extra space
        t.setExpandingColumn(t.getColumn(0));
        t.addColumn(new DerivationDepthColumn());
        t.addColumn(new ChildCountColumn());
        t.addColumn(new NameColumn());
        t.setSortOrder(true, 0);
    }
	
	/**
	 * provide name of item 
	 *
	 */
	private class NameColumn extends TextColumn {
        
        public NameColumn() {
            super(new NodeTextRenderer(controller,true,false));
            super.setCellRenderer(NodeRendererFactory.createRenderer(true, false));
            setHeader("Name");
            setTooltipText("High impact classes");
            
        }

		@Override
		public Object computeValue(Object obj) {
			
            // TableMessage rows come from the base class's placeholder list; every other row is
            // cast to NodeStats.
            if (obj instanceof TableMessage) {
            	return messageValue((TableMessage)obj); 
            } else {
            	NodeStats sh = (NodeStats)obj;
            	return nodeValue(sh.node);
            }
		}        
	};

	
	/**
	 * provide derivation depth of item classes
	 *
	 */
	private class DerivationDepthColumn extends ValueColumn {

       
        public DerivationDepthColumn() {
            
            setValueClass(Integer.class);
            setPreferredWidth(100);
            setMaxWidth(200);
            setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance(),2));
            getSorter().setAscending(false);
            setHeader("Derivation Depth");

            setTooltipText("How deep am I in the class hierarchy?");
        }

    
        @Override
        public Object nodeValue(HiViewObject hio) {
            // Values are taken from the whole NodeStats row in computeValue, so this per-node hook
            // yields nothing.
            return null;
        }
    
        @Override
        public Object computeValue(Object obj) {
            if (obj instanceof TableMessage) {
                return messageValue((TableMessage) obj);
            } else {
                NodeStats sh = (NodeStats) obj;
                return sh.count;
            }
        }
        
    }


	/**
	 * provide count of child item classes
	 *
	 */
	private class ChildCountColumn extends ValueColumn {

       
        public ChildCountColumn() {
            
            setValueClass(Integer.class);
            setPreferredWidth(100);
            setMaxWidth(200);
            setHeader("# Child classes");

            setTooltipText("How many items extend me?");

            setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance(),2));			

        }

    
        @Override
        public Object nodeValue(HiViewObject hio) {
            return null;
        }
    
        @Override
        public Object computeValue(Object obj) {
            
            if (obj instanceof TableMessage) {
                return messageValue((TableMessage) obj);
            } else {

                NodeStats sh = (NodeStats) obj;
                return sh.secondaryCount;
            }
        }
        
    }  
    
    
    

	/**
	 * Deepest recursion level reached by the current collectDependents walk; it is reset per node
	 * in collectItems and read right after the walk.
	 */
	private int maxDepth = 0;
	
    
    @Override
    protected List<NodeStats> seek2(final HiViewContext view) {

        // collect the items starting at the root node
        List<NodeStats> items = new ArrayList<NodeStats>();
        
        collectItems(view.getRootNode(),items);      
        return items;
    }
    
	
	protected void collectItems(HiViewObject from, List<NodeStats> items) {
		
        if (!from.isContainer()) {
			
			maxDepth = 0;
			
			List<HiViewObject> dependents = new ArrayList<HiViewObject>();
			// The walk starts at depth 1 and goes backward (fwd false selects Edge.IN) for at most
			// 50 levels, so a node with no relevant edges leaves maxDepth at 1.
			collectDependents(from, false, 50, dependents, 1);

			// Example: a node with one dependent that has one dependent of its own gives 2
			// dependents and maxDepth 3, so it is kept; a node with two direct dependents and
			// nothing beyond gives 2 and 2, so it is dropped.
			if(dependents.size() > 2 || maxDepth > 2) {
				items.add(new NodeStats(from, maxDepth, dependents.size()));
			}
        }
        // Children are visited for every node that has them, containers and non-containers alike,
        // so every node in the tree is examined.
        if (from.hasChildren()) {
            NodeIterator it = from.childIterator();
            while (it.hasNext()){
                collectItems(it.next(),items);
            }
        }   
		
	}
	
    private void collectDependents(HiViewObject start, boolean fwd, int maxLevels, List<HiViewObject> dependents, int depth) {
        // Depth is recorded before the entity and level checks, so non-entity nodes and nodes at
        // the level limit still count toward the depth.
        if (depth>maxDepth) 
            maxDepth = depth;
        // maxLevels drops by one per level: starting from 50, a node k edges away is expanded only
        // while 50 minus k is above zero, so nodes up to 50 edges away are gathered and maxDepth
        // can reach 51.
        if (start.isEntity() && maxLevels>0 ) {
            for (EdgeIterator eit = ((EntityNode)start).getGraphNode().edges(fwd ? Edge.OUT : Edge.IN); eit.hasNext();) { 
            
            	final Edge e = eit.next();
                
                if(isRelevant(e)) {
                
            		byte direction = fwd ? (byte) 1 : (byte) 0;
            		HiViewObject add = start.getModel().findNode(e.getEnd(direction));
            		// The contains test stops revisits, so cycles end; a node's depth comes from
            		// the first path that reaches it, and each check scans the list linearly.
            		if(add != null && !dependents.contains(add)) {         		
            			dependents.add(add);
            			collectDependents(add, fwd, maxLevels-1, dependents,depth+1);
            		}
                }
            }
        }
    }

    // only edges of type 1 or 2 are followed
    protected boolean isRelevant (Edge e) {
    	// Edge types are read from the first of the language pack's model resources.
    	return ((controller.getLanguageContext().getLanguagePack().getModelResources())[0].getEdgeTypes().isOfType(e,1)) ||
				   (controller.getLanguageContext().getLanguagePack().getModelResources())[0].getEdgeTypes().isOfType(e,2);
    }
    

}
