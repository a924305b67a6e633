/*
 * Rebuilds the popup's entries on every perform and then hands over to PopupMenuAction. It adds a
 * to-do filter followed by a label with the to-do list's name when the manager has such a list, an
 * active filter when sharing is enabled, and an all filter last. Clearing first keeps repeated
 * calls from stacking entries.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.PopupMenuAction;

import javax.swing.Action;

/**
 * Fills the popup menu with the action list filters before it is shown.
 */
public class FilterViewAction extends PopupMenuAction {

    public FilterViewAction(BrowserController controller) {

        super(controller);
        setSelectable(false);

    }

    @Override
    public void perform(Action action) {

        menu.clear();

        if (controller.getRestructuring().getActionLists().hasTodoList()) {

            menu.addItem(new ActionFilterItem(controller, ActionFilterItem.Scope.TODO));
            menu.addLabel(controller.getRestructuring().getActionLists().getTodoList().getName());
        }

        if (controller.getRestructuring().getActionLists().isSharingEnabled()) {

            menu.addItem(new ActionFilterItem(controller, ActionFilterItem.Scope.ACTIVE));
        }

        menu.addItem(new ActionFilterItem(controller, ActionFilterItem.Scope.ALL));

        super.perform(action);
    }

}
