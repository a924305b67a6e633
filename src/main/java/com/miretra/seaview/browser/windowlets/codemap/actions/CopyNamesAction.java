/*
 * Copies the qualified names of the selected cells' nodes, joined by commas, to the system
 * clipboard, with this action registered as clipboard owner, and adds each node to the
 * attachments. A null or empty selection does nothing. Any failure is only logged, and no dialog
 * is shown.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Model;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * Copies the names of the selected nodes to the system clipboard.
 */
class CopyNamesAction extends AbstractLayerAction implements ClipboardOwner {

	private final List items;

	CopyNamesAction(BrowserView browser, List items, Model model) {
		super(model);
		
		this.items = items;
	}
	
	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void applyChanges() {
		
		try {
			
			if(items != null && items.size() > 0) {
				
				StringBuffer names = new StringBuffer();
								
				// Commas go only between names, so nodes named A, B and C give "A,B,C".
				for(int i = 0; i < items.size(); i++) {					
					
					if(i > 0)
						names.append(",");
					
					ViewNode node = ((Cell)items.get(i)).getEntry().getNode();
					names.append(node.getQualifiedName(false));	
					
					// add to attachments
					
					getAttachments().add(node);
					
				}
				
				Toolkit kit = Toolkit.getDefaultToolkit();
				StringSelection selection = new StringSelection(names.toString());
				// lostOwnership is empty, so losing the clipboard to another program needs no
				// cleanup.
				kit.getSystemClipboard().setContents(selection, this);
				
			}
			
		}
		
		catch(Exception e) {
			
			HeadwayLogger.info("[Error] " + e.getMessage());
			HeadwayLogger.logStackTrace(e);
			
		}
		
	}


	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
	
}
