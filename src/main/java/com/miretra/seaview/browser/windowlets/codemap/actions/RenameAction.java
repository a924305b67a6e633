/*
 * Renames the one selected cell's node. applyChanges asks for the name on the event thread through
 * NameInputDialog, applies a rename restructuring, and attaches the result. An error sets finished
 * and is shown in a dialog, as does a cancelled or unchanged name.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.RenameRestructuring;
import com.miretra.foundation.restructuring.RestructureNames;
import com.miretra.foundation.restructuring.Restructurings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RenameAction extends AbstractLayerAction {
	
	private final BrowserView browser;
	private final List items;
	
	public RenameAction(BrowserView browser, List items, Model model) {
		super(model);
		
		this.browser = browser;
		this.items = items;
		
	}

	@Override
	public boolean isCreating() {
		return true;
	}
	
	@Override
	public void applyChanges() {
		
		try {
			
			ViewNode entity = null;
			
			// Zero or several selected items leave entity null, and the method returns without
			// setting finished.
			if(items != null && items.size() == 1) {
				
				entity = ((Cell)items.get(0)).getEntry().getNode();
				
			}
			
			if(entity == null) {
				return;
			}
			
			// enter a new name.
			
			NameInputDialog dialog = new NameInputDialog(entity);
			// Blocks until the dialog has run; must not be called from the event dispatch thread,
			// which invokeAndWait rejects.
			SwingUtilities.invokeAndWait(dialog);

			String newName = dialog.newName;		
			
			// Null covers both a cancelled dialog and an unchanged name.
			if(newName != null) {
				
				RenameRestructuring rename = Restructurings.rename(entity, newName);
				String error = browser.getPane().getRestructurer().apply(rename);
				
				if(error != null) {
					
					finished = true;
					
					final String fError = error;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), fError, "Rename", JOptionPane.ERROR_MESSAGE);
						}
					});
					
				}
				else {
					getAttachments().add(rename.getResult());					
				}
				
			}
			else {
				finished = true;
			}
			
		}
		
		catch(Exception e) {
			
			HeadwayLogger.info("[Error] " + e.getMessage());
			HeadwayLogger.logStackTrace(e);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), e.getMessage(), "Rename", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
		
	}
	
	
	
	/**
	 * Prompts with the current name filled in and loops until the user cancels, keeps the name, or
	 * enters a valid name not already used for this type in the parent; each rejected name shows
	 * an error and prompts again.
	 */
	private class NameInputDialog implements Runnable {
		
		
		private ViewNode entity;
		private String newName;
				
		public NameInputDialog(ViewNode entity) {
			this.entity = entity;
		}		
		
		
		public void run() {
			
			if(!SwingUtilities.isEventDispatchThread()) {
				throw new RuntimeException("Opps, wrong thread");			
	        }
						
			
			while(true) {
				
				newName = JOptionPane.showInputDialog(browser.getPane().getWindow().getFrame(), 
						"New name", entity.getName(false));
				
				// test that the name is valid.
				
				if(newName == null) {
					break;
				}
				else if(entity.getName(false).equals(newName)) {
					// An unchanged name is turned into null, so the caller treats it like a cancel
					// and runs no restructuring.
					newName = null;
					break;
				}
				else if(!AddEntityAction.isValidName(newName, browser.getNaming().getSeparator())) {
					JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), 
							AddEntityAction.invalidNameMessage(browser.getNaming().getSeparator()), "Rename", JOptionPane.ERROR_MESSAGE);
				}
				else if(RestructureNames.exists(entity.getParent(), newName, entity.getType(), null)) {
					JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), 
							"Name already exists in parent.", "Rename", JOptionPane.ERROR_MESSAGE);
				}
				else {
					break;
				}
				
			}
			
		}
		
		
	}

	
}
