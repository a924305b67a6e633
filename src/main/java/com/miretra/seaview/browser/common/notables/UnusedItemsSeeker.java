/*
 * Lists the items of a configured scope that nothing uses, leaving out any item with a child whose
 * name matches the driver-name setting. configure resolves the scope by name through the language
 * pack, so it must run before any search. seek2 walks down from the view root: the first node on
 * each branch that the scope accepts is tested and the walk stops there, while nodes outside the
 * scope pass the walk on to their children.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.usage.UsageCounter;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.ItemColumn;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class UnusedItemsSeeker extends BaseNotablesSeeker {

	private Scope scope;
	private String driverName = "";

	public UnusedItemsSeeker() {
		
	}
	
	@Override
	public void configure(Element config, BrowserController bc) {
		
		super.configure(config, bc);
		
		String scopeName = config.getAttributeValue("scope");

		final ClientLanguagePack lp = controller.getLanguageContext().getLanguagePack();
		this.scope = lp.getScopes().getScope(scopeName);
	
		if(config.getAttributeValue("driver-name") != null)
			this.driverName = config.getAttributeValue("driver-name");	
	}


	@Override
	protected void buildColumns(ColumnSet t) {		
		t.addColumn(new ItemColumn());
		final int ascending = 0;
		t.setSortOrder(true,ascending);
	}
	
	@Override
	protected List seek2(HiViewContext view) {
		List<HiViewObject> filteredItems = new ArrayList<HiViewObject>();
		collectUnused(view.root,filteredItems);
		return filteredItems;
	}
	
    private void collectUnused(HiViewObject from, List<HiViewObject> result) {
        // Accepted nodes are not descended into, so an unused item nested inside an accepted item
        // is never listed.
        if (scope.accepts(from)) {
            //  can pass in null for the stat provider if metric values are not needed for the filter

            UsageCounter t1 = new UsageCounter(null,from,false);
            
            if (t1.getUsageCount() == 0) {  //  nothing uses this item
            	
            	// check for driver.  If it is not in a driver, add it.

    			for (HiViewObject driver : from.getChildren()) {
    				// The early return drops the whole item as soon as any child's name matches,
    				// without checking the rest.
    				if(driver.getName(false).equals(driverName)) return;
    			}

    			result.add(from);
            }
        } else {

			for (HiViewObject child : from.getChildren()) {
				collectUnused(child,result);
			}
        }
    }
        
}
