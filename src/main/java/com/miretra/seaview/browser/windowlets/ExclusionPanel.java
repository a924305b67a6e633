/*
 * Base for panels that show a labelled exclusion count as a clickable field, plus a note when the
 * model has clashes. Each panel registers with the controller as a model listener. On a model load
 * the subclass's countItems fills the count and the link is enabled only for a positive count;
 * modify, tag and close events reset it to a dash. A click calls showDetails with the current
 * model, and the inner popup actions put entries back by removing them from a settings list and
 * marking the model modified.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.CountField;
import com.miretra.widgets.actions.FactoryAction;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupListener;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public abstract class ExclusionPanel extends JPanel implements ModelListener, com.miretra.seaview.ModelListener, ActionListener {
    
	protected final BrowserController controller;
    private final CountField countField;
    private final JLabel clashLabel = new JLabel();

    public ExclusionPanel(BrowserController controller) {
    	
        this.controller = controller;
        
        // getTitle is called from the constructor before subclass fields are initialised, so an
        // implementation must not depend on its own fields.
        JLabel label = new JLabel(getTitle() + ":");
        
        countField = new CountField("");
        countField.setClickListener(this);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(label);
        add(countField);
        add(clashLabel);
        controller.addModelListener(this);
        // Starts in the placeholder state: a dash, link disabled, no clash note. The null loader
        // is acceptable because onProjectModified ignores its argument.
        onProjectModified(null);
        
    }

    abstract public String getTitle();
    
    abstract public int countItems(XbSettings settings);

    protected abstract void showDetails(XbSettings settings);
    
    // ModelListener

    @Override
    public void onProjectOpened(ModelLoader loader) {
        // Nothing
    }

    /** The project's model has been loaded: the count shows the entries of the loaded model. */
    @Override
    public void modelLoaded(final ModelLoader loader) {

        // settings may be null; countItems must cope with that, and the clash check below guards
        // it. Example: 3 entries show "3" with the link on, 0 shows "0" with the link off, and
        // 1200 is grouped by the default locale, e.g. "1,200".
        XbSettings settings = loader.getCurrentModel();

        int count = countItems(settings);
        
        countField.setCount(NumberFormat.getIntegerInstance().format(count));
        countField.setLinkEnabled(count>0);
        countField.setVisible(true);
        
        if (settings!=null && settings.getClashes().size()>0) {
            clashLabel.setText("(contains clashes)");
        } else {
            clashLabel.setText("");
        }
        
    }

    /** No project is open: the count goes back to its placeholder. */
    @Override
    public void onProjectClosed(ModelLoader loader) {
        onProjectModified(loader);
    }

    @Override
    public void onComparisonChanged(ModelLoader loader, Snapshot snapshot) {
        // Nothing
    }

    @Override
    public void onProjectSaved(ModelLoader loader) {
        // Nothing
    }

    @Override
    public void onProjectRefreshed(ModelLoader loader) {
        // Nothing
    }

    @Override
    public void onSelectionChanged(FrameElement newSelection) {
        // Nothing
    }

    @Override
    public void onProjectModified(final ModelLoader loader) {
        countField.setCount("-");
        countField.setLinkEnabled(false);
        clashLabel.setText("");
    }

    @Override
    public void onProjectTagged(ModelLoader loader) {
        onProjectModified(loader);
    }    
    
	// ActionListener
    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        // With no loader or no loaded model a click does nothing.
        XbSettings settings = controller.getModelLoader()==null ? null : controller.getModelLoader().getCurrentModel();
        if (settings!=null) {
        	showDetails(settings);
        }
        
    }

    /**
     * Removes the chosen ParsedLine entries from the metrics exclusions when metrics is true, or
     * from the excludes list when it is false.
     */
    class IncludeSelectedAction extends ActionHandler {
    	
        final boolean metrics;

        public IncludeSelectedAction(boolean metrics) {
            this.metrics = metrics;
        }

        @Override
        public void perform(Action action) {
            
            try {
                
                List list = metrics ? controller.getModelLoader().getModelSettings().getMetricsExclusions() : controller.getModelLoader().getModelSettings().getExcludes();

                // The selection arrives as the action's user object, set by
                // ExclusionPopupListener. Without it nothing is removed and the model is not
                // marked modified.
                if (action!=null && action instanceof FactoryAction) {
                    
                    FactoryAction factoryAction = (FactoryAction)action;
                    if (factoryAction.getUserObject()!=null) {
                        
                        ParsedLine[] selected = (ParsedLine[])factoryAction.getUserObject();
                        // Each entry is removed by the list's equality test; List.remove just
                        // returns false for an entry that is not present.
                        for (ParsedLine  i: selected)
                            list.remove(i);
                
                        // Views are refreshed and the model is flagged modified once, after all
                        // removals.
                        controller.refreshViews(0, true);
                        controller.getModelLoader().setModified(true);
                        
                    }

                }
            
            } catch (Exception e) {
                e.printStackTrace();
            }
        
        }
    
    }

    /**
     * Clears the chosen list entirely, then refreshes views and marks the model modified; any
     * failure, such as no loader, is only printed.
     */
    class IncludeAllAction extends ActionHandler {
    	
        final boolean metrics;

        public IncludeAllAction(boolean metrics) {
            this.metrics = metrics;
        }

        @Override
        public void perform(Action a) {
            
            try {
                
        		List lines = metrics ? controller.getModelLoader().getModelSettings().getMetricsExclusions() : controller.getModelLoader().getModelSettings().getExcludes();
                lines.clear();
                
                controller.refreshViews(0, true);
                controller.getModelLoader().setModified(true);
            
            } catch (Exception e) {
                e.printStackTrace();
            }
        
        }
    
    }

    class ExclusionPopupListener implements PopupListener {
    	
        final boolean metrics;

        public ExclusionPopupListener(boolean metrics) {
            this.metrics = metrics;
        }

        @Override
        public void populate(JPopupMenu popupMenu, PopupEvent e) {
            
            // Assumes the popup was raised on an ExcludedItemsTable; any other component makes
            // this cast throw.
            ExcludedItemsTable table = (ExcludedItemsTable)e.getComponent();
            int[] selected = table.getSelectedRows();
            ParsedLine[] selectedItems = new ParsedLine[selected.length];
            
            // New actions are built for every popup, so each carries the selection current at that
            // moment.
            FactoryAction includeSelectedAction = controller.getAppWindow().getActionFactory().createAction("Include selected", "property.gif");
            includeSelectedAction.setHandler(new IncludeSelectedAction(metrics));
            JMenuItem includeSelectedMenuItem = new JMenuItem(includeSelectedAction);
            
            // Include selected is offered only when rows are selected. Its user object holds the
            // items of those rows in the ascending order getSelectedRows returns, e.g. rows {1, 4}
            // give the items at rows 1 and 4.
            if (selected.length > 0) {
                
                popupMenu.add(includeSelectedMenuItem);
                for (int i = 0; i < selected.length; i++)
                    selectedItems[i] = table.getItemAt(selected[i]);
                
                includeSelectedAction.setUserObject(selectedItems);
            
            }

            // Include all is offered every time, even for an empty table.
            FactoryAction includeAllAction = controller.getAppWindow().getActionFactory().createAction("Include all", "property.gif");
            includeAllAction.setHandler(new IncludeAllAction(metrics));
            popupMenu.add(new JMenuItem(includeAllAction));
            
        }
    
    }

}
