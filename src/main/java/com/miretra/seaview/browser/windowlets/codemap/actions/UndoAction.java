/*
 * Undoes the last restructuring through the pane's restructurer when the controller state allows
 * it, using the inherited browser. On success it attaches the layer items. An error string becomes
 * a warning dialog, with a hint to unfilter when the pane's filter is active, and exceptions are
 * logged and shown with the same hint.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Model;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UndoAction extends RedoAction {

	UndoAction(BrowserView browser, Model model) {
		super(browser, model);
	}
	
	@Override
	public void applyChanges() {
		
		try {
						
			// When there is nothing to undo the method returns without attachments or dialogs.
			if(!browser.getPane().getRestructurer().getController().getState().canUndo())
				return;
			
			String error = browser.getPane().getRestructurer().undo();
			
			if(error != null) {			
				
				// With an active filter the warning suggests unfiltering and shows the error in
				// parentheses.
				if(browser.getPane().getFilter().isActive()) {
			
					final String fError = error;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), 
									"Cannot undo beyond this point, I'm afraid. Try unfiltering items.\n(" + fError + ")", "Undo", JOptionPane.WARNING_MESSAGE);
						}
					});
					
				}
				else {
					
					final String fError = error;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), 
									fError, "Undo", JOptionPane.WARNING_MESSAGE);
						}
					});
					
				}
				
			}
			else {
				
				addLayerItems();
				
			}
			
		}
		
		catch(Exception e) {
			
			HeadwayLogger.info("[Error] " + e.getMessage());
			HeadwayLogger.logStackTrace(e);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), 
							"Cannot undo beyond this point, I'm afraid. Try unfiltering items \n["+ e.getMessage() +"].", 
							"Undo", JOptionPane.WARNING_MESSAGE);
				}
			});
			
		}

	}
	
	

}
