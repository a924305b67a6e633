/*
 * Delete and Backspace key action for the layering view: it is enabled only while something is
 * selected, and then runs a DeleteSelectedAction for the selected elements through the model's
 * command stack.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.seaview.browser.windowlets.codemap.actions.DeleteSelectedAction;
import com.miretra.widgets.layering.actions.LayeringView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DeleteKeyAction extends KeyAction {

    public static final KeyStroke DELETE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    public static final KeyStroke BACKSPACE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);

    public static final String DELETE_COMMAND = "DelUsingDelete";

    /**
     * The browser view passed to each DeleteSelectedAction.
     */
    private BrowserView deleteAction;





    public DeleteKeyAction(LayeringView view, BrowserView browserView) {

        // No controller is used; only the view is needed.
        super(null, view);

        this.deleteAction = browserView;

    }





    @Override
    public boolean isEnabled() {

        if (this.view.selection.getSelectedItems() != null && this.view.selection.getSelectedItems().size() > 0) {

            return true;

        }

        return false;

    }





    public void actionPerformed(ActionEvent actionEvent) {

        // Nothing runs when the view, its model or its command stack is null.
        if (this.view != null && this.view.getModel() != null && this.view.getModel().getCommandStack() != null) {

            this.view.getModel().getCommandStack().execute(new DeleteSelectedAction(this.deleteAction, this.view.getSelectedElements()));

        }

    }

}
