/*
 * Shows how many metrics exclusions the model settings hold and, on a click, lists them in a modal
 * dialog. The base panel calls countItems when a model loads and showDetails when the count link
 * is clicked. Both methods read the list from the controller's model loader rather than from the
 * settings argument. One table is shared by every dialog this panel opens and is refilled after
 * each model load.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.toolbar.DefaultToolbar;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ExcludedItemsPanel extends ExclusionPanel {
	
    /**
     * Created once per panel with case-insensitive matching (true), and used by both showDetails
     * and the refill in modelLoaded.
     */
    private final ExcludedItemsTable table = new ExcludedItemsTable(true);
    
    public ExcludedItemsPanel(BrowserController controller) {
        super(controller);
    }
    
    @Override
    public String getTitle() {
    	return "Excluded from metrics";
    }
    
    @Override
    public int countItems(XbSettings settings) {
        
        int count = 0;
        
        try {
            
            // Any failure, such as no loader or no settings yet, is logged and the count stays 0,
            // which the base class shows with the link disabled.
            count = this.controller.getModelLoader().getModelSettings().getMetricsExclusions().size();
        
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
        }
        
        return count;
    }

    @Override
    protected void showDetails(XbSettings settings) {
        
        try {
            
            BrowserMouseHandler mouseHandler = new BrowserMouseHandler(this.controller);
            mouseHandler.setToolbar(new DefaultToolbar());
            mouseHandler.setTarget(table);
            // true points the popup's Include selected and Include all actions at the
            // metrics-exclusion list rather than the excludes list.
            mouseHandler.addPopupListener(new ExclusionPopupListener(true));
            
            JDialog dialog = new JDialog(this.controller.getAppWindow().getMainWindow(), "Excluded items from metrics framework", true);
            dialog.setContentPane(table.createScrollPane());
            dialog.pack();
            
            dialog.setLocationRelativeTo(this.controller.getAppWindow().getMainWindow());
            
            table.setItems(this.controller.getModelLoader().getModelSettings().getMetricsExclusions());
            
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            DialogDecorator.decorate(dialog);
            
            // The dialog is modal, so this call blocks until the user closes it; DISPOSE_ON_CLOSE
            // then releases it, and the next click builds a new dialog around the same table.
            dialog.setVisible(true);
        
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(
                    controller.getAppWindow().getMainWindow(), 
                    "Error occured while retreiving the excluded item information",
                    "Excluded item information not available", 
                    JOptionPane.ERROR_MESSAGE);            
        }
        
    }
    
    @Override
	public void modelLoaded(ModelLoader loader) {
        
        super.modelLoaded(loader);
        
        // The base count update runs on the calling thread, but the table refill is queued on the
        // Swing event thread; a failure there is only printed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    table.setItems(
                        ExcludedItemsPanel.this.controller.getModelLoader().getModelSettings().getMetricsExclusions());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

}
