/*
 * Offers an "Exclude from metrics" popup item for the current selection and, when chosen, adds
 * each selected node's rule definition to the model's metrics exclusions. populate builds the item
 * only when the navigator root has both a labeler and a rule and the selection holds a node. It
 * stores the selected items on the action and registers itself as handler, so perform later works
 * on that same array. perform turns each HiViewObject into a ParsedLine under the root rule,
 * records it through the model settings, then refreshes the browser and marks the model modified.
 */
package com.miretra.seaview.browser.common.exclude;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Labeler;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.selection.SelectionSource;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ItemAction;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupItemProvider;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MetricsExcludeAction extends ActionHandler implements PopupItemProvider {


    /**
     * Read afresh on every populate, so the menu reflects the selection at the moment the popup
     * opens.
     */
    private final SelectionSource item;
    private BrowserController browser;




    public MetricsExcludeAction(RegionalController newRegionalController, SelectionSource item) {
        this.item = item;
        browser = newRegionalController.getController();
    }


    @Override
    public void populate(JPopupMenu menu, PopupEvent e) {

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

        ItemAction act = browser.getContext().getActionFactory().createAction("Exclude from metrics",
                "properties.gif", "Exclude this item from metrics");
        Object[] items = set.toArray();


        if (items != null) {
            Object o;
            // count holds HiViewObjects whose rule definition parsed; exclude_count holds those of
            // them already in the metrics excludes.
            int count = 0, exclude_count = 0;
            for (int i = 0; i < items.length; i++) {
                o = items[i];

                if (o == null || !(o instanceof HiViewObject))
                    continue;

                // count the items and those already excluded from metrics
                try {
                    ModelSettings ms = browser.getModel().getSettings();
                    ParsedLine line = new ParsedLine(rule, ((HiViewObject) o).getRuleDef(true));
                    // count rises only after the ParsedLine is built, so an item whose rule
                    // definition throws is left out of both totals and cannot enable the action.
                    count++;

                    if (ms.getMetricsExcludes().contains(line)) {
                        exclude_count++;
                    }
                } catch (Exception ignored) {
                }
            }
            // Enabled while at least one counted node is not yet excluded: 3 counted and 2
            // excluded enables it, 3 and 3 disables it, and a selection where every item fails
            // gives 0 and 0, disabled.
            if (count > exclude_count) {
                act.setEnabled(true);
            } else {
                act.setEnabled(false);
            }
        }
        act.setHandler(this);
        act.setItems(items);

        menu.add(new JMenuItem(act));
    }


    public void perform(Action a) {

        Object items = ((ItemAction) a).getItems();

        // The rule is read again here rather than kept from populate; when it is null nothing is
        // excluded.
        final Rule rule = browser.getNavigator().getRoot().getRule();
        boolean isChanges = false;
        if (items != null && rule != null) {
            for (Object o : (Object[]) items) {
                if (o instanceof HiViewObject) {

                    HiViewObject r = (HiViewObject) o;
                    try {
                        browser.getModel().getSettings().excludeRuleDefFromXS(new ParsedLine(rule, r.getRuleDef(true)));
                        // The flag follows the most recent HiViewObject: a success sets it, a
                        // failure clears it and is logged with the node's display name.
                        isChanges = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isChanges = false;
                        HeadwayLogger.logStackTrace(new RuntimeException(r.getDisplayName(false)+" Can't be Ignored from metrics!\n"+e.getMessage()));
                    }
                }
            }
            if (isChanges) {
                // The browser is refreshed and the model marked only when the loop ended with the
                // flag set.
                browser.refresh(0,true);
                browser.getModel().setModified(true);
            }
        }
    }



}
