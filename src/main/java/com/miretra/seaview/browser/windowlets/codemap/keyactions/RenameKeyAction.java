/*
 * Menu-shortcut-plus-R key action that renames one selected cell: it is enabled only for exactly
 * one selected Cell bound to a view node, and then runs a RenameAction through the model's command
 * stack.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.foundation.layering.Cell;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.seaview.browser.windowlets.codemap.actions.RenameAction;
import com.miretra.widgets.layering.actions.LayeringView;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

public class RenameKeyAction extends KeyAction {

    /**
     * getMenuShortcutKeyMask gives the platform's menu modifier, Ctrl on most systems and Command
     * on macOS.
     */
    public static final KeyStroke RENAME_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    public static final String RENAME_COMMAND = "RenameUsingCtrlR";

    private BrowserView renameAction;





    public RenameKeyAction(LayeringView view, BrowserView browserView) {

        super(null, view);

        this.renameAction = browserView;

    }





    @Override
    public boolean isEnabled() {

        // Zero, two or more selected items, a non-Cell item, or a cell without a binding or node
        // all disable the action.
        if (this.view.selection.getSelectedItems() != null && this.view.selection.getSelectedItems().size() == 1) {

            List selected = this.view.selection.getSelectedItems();

            if (selected.get(0) instanceof Cell && ((Cell) selected.get(0)).getBinding() != null && ((Cell) selected.get(0)).getBinding().getNode() != null) {

                return true;

            }

        }

        return false;

    }





    public void actionPerformed(ActionEvent actionEvent) {

        // Nothing runs when the view, its model or its command stack is null.
        if (this.view != null && this.view.getModel() != null && this.view.getModel().getCommandStack() != null) {

            this.view.getModel().getCommandStack().execute(new RenameAction(this.renameAction, this.view.getSelectedElements(), this.view.getModel()));

        }

    }

}
