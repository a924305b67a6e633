/*
 * Lists the hierarchy items chosen by an ItemFilter built from a scope and node order and
 * configured from the seeker's XML element. The filter's acceptor combines the scope test with a
 * check that the item's path is not among the edit session's cut items. On release, the filter's
 * mark is applied across the loaded view's tree before the base class clears the view and table.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.filter.ItemFilter;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.NodeOrder;
import com.miretra.foundation.hiView.Scope;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.LabelColumn;
import com.miretra.util.pattern.ParsedLine;

import java.text.NumberFormat;
import java.util.List;

import org.jdom2.Element;

public class FilteredItemsSeeker extends BaseNotablesSeeker {

	public final ItemFilter filter;
	private final String label;
	
	/**
	 * Constructor
	 * 
	 * @param scope
	 * @param order
	 * @param nodeDesc
	 */
	public FilteredItemsSeeker(Scope scope,NodeOrder order,String nodeDesc) {
		this.filter = new ItemFilter(scope,order);
		this.filter.acceptor = new ScopeFilter();
		this.label = nodeDesc;
	}
	
	/**
	 * An inner class, so it reads the enclosing seeker's controller and filter; before configure
	 * sets controller, the lookup throws, the exception is caught, and only the scope decides.
	 */
	private class ScopeFilter implements ItemFilter.Acceptor {
		@Override
		public boolean accept(HiViewObject node) {
			
			//  additional check for model items which have been cut
			boolean checkPasses = true;
			try {
				final ParsedLine itemLabel = new ParsedLine(controller.getLanguageContext().getLanguagePack().getPathSyntax(),node.getPath(true));  
				List<?> cutList = controller.getModelState().getEditSession().getCutItems();			
				if(cutList.contains(itemLabel)) {
					checkPasses = false;
				}				
				
				//  items whose path cannot be checked are kept
			} catch(Exception nope) {}
			
			return (filter.scope.accepts(node) && checkPasses);
		}
		
	}

	@Override
	public void configure(Element config, BrowserController bc) {
		
		super.configure(config, bc);
		
		filter.configure(config);
	}
	
	@Override
	public String toString() {
		return filter.toString();
	}
	
	
	@Override
	protected void buildColumns(ColumnSet t) {
		// getColumnSet adds a text column at index 0 before calling buildColumns, so this label
		// column lands at index 1, the same value later passed to setSortOrder.
		final int qualifiedThreshold = 1;
		LabelColumn lc = new LabelColumn(filter.mark,qualifiedThreshold,filter.labelStyle);

		if(label != null) {
			lc.setHeader(label);
		} else {
			lc.setHeader(" ");
		}
		
		t.addColumn(lc);
		
		t.setSortOrder(true,qualifiedThreshold);
	}

    @Override
    public String getCountText() {
   
        // With a limit set and the table holding exactly that many rows, the limit is reported
        // instead: limit 100 with 100 rows gives "(top 100)", while 99 rows falls through to the
        // base text "(99)".
        if(filter.limit > 0 && filter.limit == getColumnSet().getRowCount()) {
           StringBuffer sb = new StringBuffer();
           sb.append("(top ");
           sb.append(NumberFormat.getInstance().format(filter.limit));
           sb.append(")");

          return sb.toString();
        } else {
           return super.getCountText();
        }
   }

    /**
     * release items retrieved by the seeker and the current view
     */
    @Override
    public void release() {
        // This must run before super.release, because the base clear resets view to null; with no
        // loaded view, nothing is marked.
        if ((view != null) && (view.root != null)) {
            applyFilter(view.root);
        }
        
        super.release();
	}
   
	private void applyFilter(HiViewObject ho) {
		if(filter.scope.accepts(ho)) {
			ho.applyMark(filter.mark);
		}

		if(filter.recursive || ho.isContainer()) {
			NodeIterator it = ho.childIterator();
			
			while(it.hasNext()) {
				applyFilter(it.next());
			}			
		}

	}		
	
	/**  Return the list of entities which meet the filter criteria
	 */	
	@Override
	protected List<?> seek2(HiViewContext view) {		
		return filter.apply(view);
	}


}
