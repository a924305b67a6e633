/*
 * Builds the header controls for the restructuring's action lists. These are a combo box holding
 * ActionList objects, a menu button whose popup carries the list actions and a window action, and
 * a share toggle. The controls start disabled; they are filled and enabled when the controller
 * reports a project opened, then emptied and disabled when it is tagged. Choosing a list in the
 * combo reaches actionPerformed, which makes that list current in the action list manager on a
 * later event-thread pass and then refreshes the restructuring. onProjectOpened and the delete
 * action detach this listener while adding items, so those additions are not taken as a user
 * choice.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.restructuring.actionlist.ActionList;
import com.miretra.foundation.restructuring.actionlist.ActionListManager;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.windowlets.WindowActions;
import com.miretra.util.HostUtils;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.Persistable;
import com.miretra.widgets.ActionToggleButton;
import com.miretra.widgets.HeaderPanel;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.MenuButton;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.settings.SettingsDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Header widget for selecting and managing the action lists.
 */
public class ActionListWindowlet implements

    ModelListener,
    Persistable,
    ActionListener {

    /**
     * Items are ActionList objects; the renderer and every action cast entries and the selection
     * to ActionList, so nothing else may be added.
     */
    private final JComboBox actionListCombo = new JComboBox();

    private final BrowserController controller;
    /**
     * Handlers are kept in fields so setControlsEnabled can switch their Actions; each handler's
     * constructor starts its Action disabled.
     */
    private final BoundActionHandler newAction;
    private final BoundActionHandler deleteAction;
    private final BoundActionHandler renameAction;
    private final BoundActionHandler duplicateAction;
    private final BoundActionHandler duplicateExpandAction;
    private final BoundActionHandler duplicateConsolidateAction;
    private final BoundActionHandler clearAction;
    private final BoundActionHandler removeObsoleteAction;
    private final ActionToggleButton shareButton;
    private final MenuButton menuButton;
    /**
     * Kept as a field so it greys out together with the other controls.
     */
    private final JLabel actionListLabel = new JLabel("Action list:");

    public ActionListWindowlet(BrowserController controller, HeaderPanel header) {

        this.controller = controller;

        // Registers for the project events handled below; without it the combo is never filled or
        // enabled.
        controller.addListener(this);

        actionListCombo.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        actionListCombo.setPreferredSize(new Dimension(300, 20));
        actionListCombo.setMaximumSize(new Dimension(300, 20));
        actionListCombo.setFocusable(false);
        // Selection changes, whether from the user or from code while this listener is attached,
        // arrive at actionPerformed.
        actionListCombo.addActionListener(this);
        actionListCombo.setEnabled(false);
        actionListCombo.setBackground(Color.white);
        // The tooltip is recomputed on each mouse entry because the selection may have changed
        // since the last one; with no selection the tooltip is removed.
        actionListCombo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {

                if (actionListCombo.getSelectedItem() != null) {
                    actionListCombo.setToolTipText("The selected action list is: " + actionListCombo.getSelectedItem().toString());

                } else {
                    actionListCombo.setToolTipText(null);
                }

            }
        });

        // Client property read by the look and feel, giving negative left and right visual margins
        // of 3.
        actionListCombo.putClientProperty("Quaqua.Component.visualMargin", new java.awt.Insets(0, -3,
                0, -3));

        actionListCombo.setRenderer(new ActionListCellRenderer());

        header.add(actionListLabel);
        header.add(actionListCombo);

        //build the popup
        JPopupMenu popup = new JPopupMenu();

        newAction = new NewActionListAction();
        // Each handler is assigned to its final field inside the add call; the popup receives the
        // handler's Action, not the handler itself.
        popup.add((renameAction = new RenameActionListAction()).getAction());
        popup.add((deleteAction = new DeleteActionListAction()).getAction());
        popup.addSeparator();
        popup.add((clearAction = new ClearActionListAction()).getAction());
        popup.add((removeObsoleteAction = new RemoveObsoleteActionsAction()).getAction());
        popup.add((duplicateAction = new DuplicateActionListAction()).getAction());
        popup.add((duplicateExpandAction = new DuplicateExpandActionsAction()).getAction());
        popup.add((duplicateConsolidateAction = new DuplicateConsolidateActionsAction()).getAction());
        popup.addSeparator();
        // Adds the window manager's action registered under this key; the cast requires the
        // manager's action set to be a WindowActions.
        popup.add(((WindowActions) controller.getWindowManager().getActions()).getAction("codemap-show-actions"));
        // The new-list Action is not in the popup; it goes to the MenuButton together with the
        // popup.
        menuButton = new MenuButton(newAction.getAction(), popup, "Select...");

        header.add(menuButton);
        header.add(new JLabel(" "));

        // The share handler is not kept in a field; only the button is, so setControlsEnabled
        // switches the button.
        header.add(shareButton = new ActionToggleButton(new ShareActionListAction().getAction()));
        shareButton.setText("");
        shareButton.setRequestFocusEnabled(false);
        shareButton.setFocusPainted(false);

        // On macOS the toggle is painted opaque and without a border.
        if (HostUtils.getInstance().isMACosx()) {
            shareButton.setOpaque(true);
            shareButton.setBorderPainted(false);
        }

        // Everything stays disabled until onProjectOpened has filled the combo.
        setControlsEnabled(false);

    }

    /**
     * One label instance is reused for every cell, so each call must reset icon, text and colours;
     * it is opaque so the background colours paint.
     */
    class ActionListCellRenderer extends JLabel implements
        ListCellRenderer {

        public ActionListCellRenderer() {
            setOpaque(true);

        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            ActionList thisList = (ActionList) value;

            // A null value occurs when the combo has no selection or no items; the label is then
            // blanked.
            if (thisList != null) {

                if (thisList.isShared()) {
                    setIcon(controller.getWindowManager().getSettings().getIconProvider().getIconDef("clipboard-task-share.gif").getImageIcon());
                } else {
                    setIcon(null);
                }

                // Shows the name and the action count, e.g. a list named Refactor holding 3
                // actions reads "Refactor (3)".
                setText(thisList.getName() + " (" + thisList.getActions().size() + ")");
            } else {
                setIcon(null);
                setText("");

            }

            // Highlighted rows use the list's selection background with white text; all others are
            // black on white.
            if (isSelected || cellHasFocus) {
                setBackground(list.getSelectionBackground());
                setForeground(Color.white);

            } else {
                setBackground(Color.white);
                setForeground(Color.black);
            }

            return this;
        }

    }

    /**
     * Runs on any combo selection change while the listener is attached, including the
     * setSelectedItem call in the new-list action.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        final ActionList thisList = (ActionList) actionListCombo.getSelectedItem();

        // Reselecting the list that is already current returns early, so no refresh happens.
        if (controller.getRestructuring().getActionLists().getCurrent() == thisList) {
            return;
        }

        //do the actual change using 'invokeLater', so that this function returns first

        SwingUtilities.invokeLater(

            new Runnable() {

                @Override
                public void run() {

                    boolean rebuild = controller.getRestructuring().getActionLists().setCurrent(thisList) || true;

                    // The share toggle mirrors the new current list and is pressed only when the
                    // manager has sharing enabled and that list is shared.
                    if (controller.getRestructuring().getActionLists().isSharingEnabled()
                            && controller.getRestructuring().getActionLists().getCurrent().isShared()) {
                        shareButton.setSelected(true);
                    } else {
                        shareButton.setSelected(false);
                    }

                    if (!rebuild) {
                        rebuild = !thisList.isEmpty() || controller.getView().hasHiddenItems();
                    }

                    // The refresh runs after setCurrent, so it sees the new current list.
                    controller.getRestructuring().refresh(rebuild);

                    if (!rebuild) {

                        controller.getJobQueue().add(new RunnableJob(

                            this));
                    }

                }
            });

    }

    /**
     * Deletes the selected list from both the manager and the combo, keeping at least one list in
     * each.
     */
    private class DeleteActionListAction extends BoundActionHandler {

        DeleteActionListAction() {

            super(controller.getApplication().getActionFactory().create("Delete", "clipboard-task-delete.gif",
                    "Permanently delete this action list"));

            getAction().setEnabled(false);

        }

        @Override
        public void perform(Action action) {

            ActionList thisList = (ActionList) actionListCombo.getSelectedItem();
            controller.getRestructuring().getActionLists().remove(thisList);

            ActionList newListForEmpty = null;

            //if we are zero, add a default list
            if (controller.getRestructuring().getActionLists().size() == 0) {
                // If that was the last list, a replacement named "Action list 1" is created so the
                // manager is never left empty.
                newListForEmpty = controller.getRestructuring().getActionLists().create("Action list 1");

            }

            // Detached so adding the replacement cannot be reported as a selection.
            actionListCombo.removeActionListener(ActionListWindowlet.this);

            if (newListForEmpty != null) {
                actionListCombo.addItem(newListForEmpty);
            }
            // Reattached before removeItem, because removing the selected entry moves the combo's
            // selection to another item, and that change must reach actionPerformed to make the
            // new list current. E.g. with lists A and B, deleting B selects A and makes A current;
            // deleting a lone A moves the selection to the new "Action list 1".
            actionListCombo.addActionListener(ActionListWindowlet.this);
            actionListCombo.removeItem(thisList);

        }

    }

    private class RenameActionListAction extends BoundActionHandler {

        public RenameActionListAction() {

            super(controller.getApplication().getActionFactory().create("Rename", "rename.gif",
                    "Rename this action list"));

            getAction().setEnabled(false);
        }

        @Override
        public void perform(Action action) {

            ActionList selected = (ActionList) actionListCombo.getSelectedItem();

            // showInputDialog returns null on Cancel, which leaves the name unchanged; any other
            // result, even an empty string, becomes the new name.
            String newName = JOptionPane.showInputDialog(controller.getApplication().getMainWindow(), "New name", selected.getName());

            if (newName != null) {

                selected.setName(newName);
                // The repaint makes the renderer show the new name.
                actionListCombo.repaint();
                controller.getRestructuring().refresh(false);
            }

        }

    }

    private class DuplicateActionListAction extends BoundActionHandler {

        public DuplicateActionListAction() {

            super(controller.getApplication().getActionFactory().create("Duplicate", "copy.gif",
                    "Create a duplicate of this action list"));

            getAction().setEnabled(false);
        }

        @Override
        public void perform(Action action) {

            ActionList selected = (ActionList) actionListCombo.getSelectedItem();
            // Uses copy(false), where the expanding variant passes true; the combo receives the
            // list returned by the manager's add.
            ActionList selectedDup = controller.getRestructuring().getActionLists().add(selected.copy(false));

            controller.getRestructuring().refresh(false);

            //insert at current index and swap the names of the original and the duplicate
            int selectedIndex = actionListCombo.getSelectedIndex();
            // The copy is inserted at the original's index, pushing the original down one, and
            // then the names are swapped. E.g. original "Plan" at index 2 with a copy named X:
            // afterwards index 2 holds the copy named "Plan" and index 3 holds the original named
            // X.
            actionListCombo.insertItemAt(selectedDup, selectedIndex);

            String newSelectedDupIsAt = selectedDup.getName();
            selectedDup.setName(selected.getName());
            selected.setName(newSelectedDupIsAt);
        }

    }

    private class ClearActionListAction extends BoundActionHandler {

        public ClearActionListAction() {

            super(controller.getApplication().getActionFactory().create("Clear", "action-clear.gif",
                    "Remove all actions from this list"));

            getAction().setEnabled(false);
        }

        @Override
        public void perform(Action action) {

            ActionList selected = (ActionList) actionListCombo.getSelectedItem();

            //confirm
            if (JOptionPane.showConfirmDialog(controller.getApplication().getMainWindow(),
                    "A clear cannot be undone. Are you sure you want to continue?",
                    "Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                // Runs only on an explicit Yes; No or closing the dialog leaves the list alone.
                // This refresh passes true, unlike the other handlers here.
                selected.clear();
                controller.getRestructuring().refresh(true);
            }

        }

    }

    private class RemoveObsoleteActionsAction extends BoundActionHandler {

        public RemoveObsoleteActionsAction() {

            super(controller.getApplication().getActionFactory().create("Remove obsolete actions", "action-remove-obsolete.gif",
                    "Remove all obsolete actions from this list"));

            getAction().setEnabled(false);
        }

        @Override
        public void perform(Action action) {

            ActionList selected = (ActionList) actionListCombo.getSelectedItem();

            //confirm
            if (JOptionPane.showConfirmDialog(controller.getApplication().getMainWindow(),
                    "A clear of obsolete actions cannot be undone. Are you sure you want to continue?",
                    "Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                // Uses the same Yes-only confirmation as clear, but refreshes with false.
                selected.removeObsolete();
                controller.getRestructuring().refresh(false);
            }

        }

    }

    private class NewActionListAction extends BoundActionHandler {

        public NewActionListAction() {

            super(controller.getApplication().getActionFactory().create("New", "clipboard-task-add.gif",
                    "Create a new " + "Action list ".toLowerCase().trim()));

            getAction().setEnabled(false);

        }

        @Override
        public void perform(Action action) {

            // The default name is the existing count plus one, e.g. with two lists the new one is
            // "Action list 3". The list is created in the manager before the dialog so the dialog
            // has a list to edit.
            ActionList thisList =
                controller.getRestructuring().getActionLists().create("Action list " + (controller.getRestructuring().getActionLists().size() + 1));

            SettingsDialog settingsDialog = new SettingsDialog(controller.getApplication().getMainWindow(),

                new LayoutChoicePage(controller.getWindowManager().getSettings()));

            settingsDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            settingsDialog.edit(thisList);

            // isCancelled is read straight after edit returns. On confirm the list joins the combo
            // and is selected, which, with the listener attached, makes it current through
            // actionPerformed. On cancel it is removed from the manager.
            if (!settingsDialog.isCancelled()) {
                actionListCombo.addItem(thisList);
                actionListCombo.setSelectedItem(thisList);

            } else {
                controller.getRestructuring().getActionLists().remove(thisList);
            }

        }

    }

    private class DuplicateExpandActionsAction extends BoundActionHandler {

        public DuplicateExpandActionsAction() {

            super(controller.getApplication().getActionFactory().create("Duplicate and expand actions", "copy-plus.gif",
                    "Create a duplicate with any composite actions expanded"));

            getAction().setEnabled(false);
        }

        @Override
        public void perform(Action action) {

            ActionList selected = (ActionList) actionListCombo.getSelectedItem();
            // copy(true) makes the duplicate; unlike the plain duplicate, it is appended at the
            // end of the combo with no renaming.
            ActionList selectedDup = controller.getRestructuring().getActionLists().add(selected.copy(true));

            controller.getRestructuring().refresh(false);

            actionListCombo.addItem(selectedDup);

        }

    }

    private class DuplicateConsolidateActionsAction extends BoundActionHandler {

        public DuplicateConsolidateActionsAction() {

            super(controller.getApplication().getActionFactory().create("Duplicate, expand and consolidate actions", "copy-plus-minus.gif",
                    "Create a duplicate list with any composite actions expanded and any redundant intermediate actions consolidated"));

            getAction().setEnabled(false);
        }

        @Override
        public void perform(Action action) {

            // Consolidation is refused with a warning while the view hides any items.
            if (controller.getView().hasHiddenItems()) {

                JOptionPane.showMessageDialog(controller.getApplication().getMainWindow(),
                        "You must unhide all items before consolidation.", "Consolidate", JOptionPane.WARNING_MESSAGE);
                return;
            }

            ActionList selected = (ActionList) actionListCombo.getSelectedItem();
            // The consolidated list is built against the restructuring's current model, then added
            // to the manager and appended to the combo.
            ActionList selectedDup = controller.getRestructuring().getActionLists().add(selected.consolidate(controller.getRestructuring().getModel()));

            controller.getRestructuring().refresh(false);

            actionListCombo.addItem(selectedDup);

        }

    }

    private class ShareActionListAction extends BoundActionHandler {

        public ShareActionListAction() {

            super(controller.getApplication().getActionFactory().create("Share", "clipboard-task-share.gif",
                    "Share this action list"));

            getAction().setEnabled(false);
        }

        @Override
        public void perform(Action action) {

            ActionList selected = (ActionList) actionListCombo.getSelectedItem();

            // Sharing is flipped through the manager rather than on the list directly.
            controller.getRestructuring().getActionLists().setShared(selected, !selected.isShared());

            if (selected.isShared()) {
                shareButton.setSelected(true);
            }

            // The repaint lets the renderer add or drop the share icon on the entry.
            actionListCombo.repaint();
            controller.getRestructuring().refresh(false);

        }

    }

    @Override
    public void onProjectOpened(ModelLoader loader) {

        // Filling is deferred to the event thread; the try/finally reattaches the listener and
        // enables the controls even if filling throws.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                try {

                    // Detached so adding items, which auto-selects the first item put into an
                    // empty combo, is not taken as a user choice.
                    actionListCombo.removeActionListener(ActionListWindowlet.this);
                    actionListCombo.removeAllItems();

                    ActionListManager lists = controller.getRestructuring().getActionLists();

                    controller.getRestructuring().setModel(controller.getRestructuring().getModel());

                    // A project with no lists gets one named "Default"; this branch sets neither
                    // the combo selection nor the share toggle explicitly.
                    if (lists.size() == 0) {
                        //need to make a new list for this point
                        actionListCombo.addItem(controller.getRestructuring().getActionLists().create("Default"));

                    } else {
                        for (int i = 0; i < lists.size(); i++) {
                            ActionList list = lists.get(i);
                            actionListCombo.addItem(list);
                        }

                        // The selection is set to the manager's current list while the listener is
                        // still detached.
                        actionListCombo.setSelectedItem(controller.getRestructuring().getActionLists().getCurrent());

                        if (controller.getRestructuring().getActionLists().isSharingEnabled()
                                && controller.getRestructuring().getActionLists().getCurrent().isShared()) {
                            shareButton.setSelected(true);
                        } else {
                            shareButton.setSelected(false);
                        }

                    }

                } finally {
                    actionListCombo.addActionListener(ActionListWindowlet.this);
                    setControlsEnabled(true);

                }

            }

        });

    }

    /**
     * The combo is filled in onProjectOpened and emptied in onProjectTagged; these other events
     * need nothing here.
     */
    @Override
    public void onProjectClosed(ModelLoader context) {
    }

    @Override
    public void onComparisonChanged(ModelLoader context, Snapshot comparison) {
    }

    @Override
    public void onProjectSaved(ModelLoader context) {
    }

    @Override
    public void onProjectModified(ModelLoader context) {
    }

    @Override
    public void onProjectRefreshed(ModelLoader context) {

    }

    @Override
    public void onSelectionChanged(FrameElement selection) {
    }

    /**
     * Switches the label, the combo, the menu button, the share button and the Actions of all
     * eight handler fields together.
     */
    private void setControlsEnabled(boolean enabled) {

        menuButton.setEnabled(enabled);
        actionListCombo.setEnabled(enabled);
        newAction.getAction().setEnabled(enabled);
        deleteAction.getAction().setEnabled(enabled);
        renameAction.getAction().setEnabled(enabled);
        duplicateAction.getAction().setEnabled(enabled);
        duplicateExpandAction.getAction().setEnabled(enabled);
        clearAction.getAction().setEnabled(enabled);
        removeObsoleteAction.getAction().setEnabled(enabled);
        actionListLabel.setEnabled(enabled);
        duplicateConsolidateAction.getAction().setEnabled(enabled);
        shareButton.setEnabled(enabled);

    }

    @Override
    public void onProjectTagged(ModelLoader context) {
        // Empties and disables the controls on the event thread and leaves the listener detached;
        // onProjectOpened removes it again before reattaching, so it is never registered twice.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                actionListCombo.removeActionListener(ActionListWindowlet.this);
                actionListCombo.removeAllItems();
                setControlsEnabled(false);

            }

        });

    }

    /**
     * Nothing is persisted; save and restore leave the options untouched.
     */
    @Override
    public void save(Options options) {
    }

    @Override
    public void restore(Options options) {
    }

}
