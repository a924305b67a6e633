/*
 * Unhides one given node through an unhide restructuring and attaches the result, setting finished
 * and showing a dialog on error. It is cancelable and creating. isReversible depends on that
 * attachment: false once the first attachment is a non-root node, true otherwise.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.Restructurings;
import com.miretra.foundation.restructuring.UnhideRestructuring;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UnhideAction extends AbstractLayerAction {

	private final BrowserView browser;
	private final ViewNode entity;
	
	UnhideAction(BrowserView browser, ViewNode entity, Model model) {
		super(model);
		
		this.browser = browser;
		this.entity = entity;			
	}
	
	@Override
	public boolean isCancelable() {
		return true;
	}
	
	@Override
	public boolean isCreating() {
		return true;
	}
	
	@Override
	public boolean isReversible() {
		
		// Before applyChanges, after a failed unhide, or when the result is the root node, none of
		// these hold and the action reports itself reversible.
		if(getAttachments() != null 
				&& !getAttachments().isEmpty()
				&& getAttachments().get(0) != null 
				&& !((ViewNode)getAttachments().get(0)).isRoot()) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void applyChanges() {
		
		try {
			
			// A null node makes the action do nothing, leaving finished unset and no attachments.
			if(entity == null)
				return;
			
			UnhideRestructuring unhide = Restructurings.unhide(entity);
			String error = browser.getPane().getRestructurer().apply(unhide);
			
			if(error != null) {
				
				// Marks the action finished on error so no result is expected; the message dialog
				// is posted later on the event thread.
				finished = true;
				
				final String fError = error;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), fError, "Unhide", JOptionPane.ERROR_MESSAGE);
					}
				});
				
			}
			else {
				getAttachments().add(unhide.getResult());					
			}
			
		}
		
		catch(Exception e) {
			
			HeadwayLogger.info("[Error] " + e.getMessage());
			HeadwayLogger.logStackTrace(e);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), e.getMessage(), "Unhide", JOptionPane.ERROR_MESSAGE);
				}
			});
			
		}
		
	}

}
