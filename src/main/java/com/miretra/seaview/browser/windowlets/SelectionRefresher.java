/*
 * Listens for list and tree selection changes on a provider and moves the owning windowlet's focus
 * object to match. Each refresh first clears the focus. When refreshOnSelect is set, it then
 * focuses the first item of the provider's current selection. The owner must also be an
 * AbstractWindowlet, because the constructor casts it.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionProvider;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class SelectionRefresher implements ListSelectionListener, TreeSelectionListener {
    
    public final SelectionProvider owner;
    
    private final AbstractWindowlet windowlet;
    
    private final boolean refreshOnSelect;
    
    public SelectionRefresher(SelectionProvider owner, boolean refreshOnSelect) {
        
        this.owner = owner;
        // A provider that is not an AbstractWindowlet fails here with a ClassCastException.
        this.windowlet = (AbstractWindowlet)owner;
        this.refreshOnSelect = refreshOnSelect;
        
    }
    
    public void refresh() {
        
        // The focus is cleared even when refreshOnSelect is false, so such a refresher only ever
        // empties the focus.
        windowlet.clearFocusObject();
        
        if (refreshOnSelect) {
            
            Selection selection = owner.getSelection();
            if (selection!=null) {
                
                // Only the first selected item gets focus; the other items of a multi-row
                // selection are ignored.
                HiViewObject hvo = selection.getFirstItem();
                if (hvo!=null) {
                    windowlet.setFocusObject(hvo);
                }
                
            }
            
            
        }

        
    }
    
    public void valueChanged(TreeSelectionEvent e) {
        
        refresh();
        
    }
    
    public void valueChanged(ListSelectionEvent e) {
        
        // Events fired while the selection is still adjusting are skipped, so refresh runs once
        // each change is complete.
        if (!e.getValueIsAdjusting()) refresh();
        
    }

}
