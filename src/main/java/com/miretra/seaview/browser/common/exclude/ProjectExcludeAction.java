/*
 * Offers an "Exclude from project" popup item, preceded when metrics are configured by the item of
 * a contained MetricsExcludeAction. When chosen, it appends each excludable selected node's label,
 * parsed under the root rule, to the model's exclude list. populate adds nothing for Snapshot
 * models and needs a labeler, a rule, a selected node and at least one excludable HiViewObject
 * before adding its item. perform copies the stored excludes, appends the new entries, writes the
 * list back with setExcludes, then refreshes the browser and marks the model modified; any
 * exception is logged and ends the operation.
 */
package com.miretra.seaview.browser.common.exclude;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Labeler;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.seaview.selection.SelectionSource;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ItemAction;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupItemProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ProjectExcludeAction extends ActionHandler implements PopupItemProvider {

    private BrowserController browser;
    private SelectionSource item;

    /**
     * Built with the same regional controller and selection source, so both items act on the same
     * selection.
     */
    private MetricsExcludeAction metricsAction;




    public ProjectExcludeAction(RegionalController newRegionalController, SelectionSource item) {
        browser = newRegionalController.getController();
        this.item = item;

        metricsAction = new MetricsExcludeAction(newRegionalController, item);
    }


    public void populate(JPopupMenu menu, PopupEvent e) {

    	// Snapshot models get neither item, not even the metrics one.
    	if(browser.getModel() instanceof Snapshot){
    		return;
    	}
    	
        // Add Metrics Exclude
        MetricList ml = (MetricList)browser.getContext().findHandler(MetricList.class);

        // Metrics exclusion is offered only when a MetricList handler exists and lists at least
        // one metric; the contained action then makes its own labeler, rule and selection checks.
        if(ml!=null && ml.getCount() > 0){
            metricsAction.populate(menu,e);
        }

        // if no labeler set, no action available
        Labeler labeler = browser.getNavigator().getRoot().getLabeler();
        Rule rule = browser.getNavigator().getRoot().getRule();

        if (labeler == null || rule == null)
            return;

        // collect the selected items
        TagSet set = new TagSet(browser.getModel());
        set.addFromSource(item);


        // if no valid items, nothing to do
        if (!set.hasNode())
            return;


        ItemAction act = browser.getContext().getActionFactory().createAction("Exclude from project",
                "properties.gif", "Add this item to the " +
                "excludes list in the project properties");

        // The menu item is built before it is known whether it will be shown; it joins the menu
        // only if some selected node is excludable.
        JMenuItem mit = new JMenuItem(act);
        act.setHandler(this);
        
        
        Object[] items = set.toArray();
        boolean isExclusion = false;
        if (items != null) {
            Object o;
            for (int i = 0; i < items.length; i++) {
              o = items[i];
              if(o instanceof HiViewObject && ((HiViewObject)o).isExcludable()) {
            	  isExclusion = true;
              }
            }
        }
        
        // A selection with nodes but none excludable, or a null array, adds nothing to the menu.
        if(!isExclusion) {
        	return;
        }
        act.setItems(items);

        menu.add(mit);
    }


    public void perform(Action a) {
        try {
            Labeler labeler = browser.getNavigator().getRoot().getLabeler();
            Rule rule = browser.getNavigator().getRoot().getRule();
            Object[] items = ((ItemAction)a).getItems();

            ModelSettings ms = browser.getModel().getSettings();
            List<ParsedLine> ppl = new ArrayList<ParsedLine>();

            // convert collection to list
            for(ParsedLine line : ms.getExcludes()){
                ppl.add(line);
            }


            for (int i = 0; i < items.length ; i++) {
                Object o = items[i];
                // Same excludable test populate used to decide whether to show the item.
                if (o instanceof HiViewObject && ((HiViewObject)o).isExcludable()) {
                    addExclude(rule, labeler,(HiViewObject)o,ppl);
                }
            }

           /*
              Once exclude list is ready set the excludes list.
            */
            ms.setExcludes(ppl);

            HeadwayLogger.info("Exclude list updated : Count = "+ ppl.size());

            // refresh the browser and mark the model modified
            browser.refresh(0,true);
            browser.getModel().setModified(true);



        } catch (Exception e) {
            HeadwayLogger.error("Unable to perform exclude for hinode "+e.getMessage());
            HeadwayLogger.logStackTrace(e);

        }

    }

    /**
     * Uses the labeler's label, not the node's rule definition as the metrics action does; a node
     * the labeler gives no label is skipped without notice.
     */
    private void addExclude(Rule rule, Labeler labeler, HiViewObject node, List<ParsedLine> list) {
        // get that label
        String label = labeler.labelOf(node);
        if (label != null) {
            list.add(new ParsedLine(rule, label));
        }
    }




}
