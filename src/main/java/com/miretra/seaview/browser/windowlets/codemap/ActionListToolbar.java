/*
 * Builds the toolbar controls for picking, creating and editing the browser's action lists
 * (operation histories): a combo of lists, a drop-down menu of list actions, and a share toggle.
 * The combo mirrors the restructuring's history collection; each action changes that collection or
 * the selected list, then updates the combo and calls fireChanged so listeners redraw. Selecting
 * in the combo runs actionPerformed, which makes the chosen list current. Project open and close
 * callbacks refill or empty the combo and turn every control on or off. The combo's action
 * listener is detached while items are loaded by code, so those changes do not switch lists.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.restructuring.history.OperationHistoryCollection;
import com.miretra.seaview.Project;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEditor;
import com.miretra.seaview.browser.BrowserNode;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.seaview.browser.ItemLookup;
import com.miretra.util.persistence.Persistable;
import com.miretra.util.persistence.PersistenceNode;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.DropDownButton;
import com.miretra.widgets.actions.IconEntry;
import com.miretra.widgets.dialogs.EditDialog;
import com.miretra.widgets.perspective.Perspective;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ActionListToolbar implements ItemLookup, Persistable, ActionListener {

  /**
   * Holds OperationHistory items; each action below casts the selected item to that type.
   */
  private final JComboBox modelCombo = new JComboBox();

  private final BrowserController browser;

  private final ActionHandler newAction;
  private final ActionHandler deleteAction;
  private final ActionHandler renameAction;
  private final ActionHandler duplicateAction;
  private final ActionHandler duplicateExpandAction;
  private final ActionHandler consolidateAction;
  private final ActionHandler clearAction;
  private final ActionHandler removeObsoleteAction;

  private final JToggleButton shareButton;

  private final DropDownButton menuButton;

  private final JLabel modelLabel = new JLabel("Model:");

  /**
   * Leaves every control disabled until projectOpened fills the combo, so no action runs against
   * an empty combo.
   */
  public ActionListToolbar(BrowserController browser, JToolBar viewBar) {

    this.browser = browser;
    browser.addListener(this);

    modelCombo.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
    modelCombo.setPreferredSize(new Dimension(300, 20));
    modelCombo.setMaximumSize(new Dimension(300, 20));
    modelCombo.setFocusable(false);
    modelCombo.addActionListener(this);
    modelCombo.setEnabled(false);
    modelCombo.setBackground(Color.white);
    modelCombo.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        if (modelCombo.getSelectedItem() != null) {
          modelCombo.setToolTipText("The selected action list is: "
              + modelCombo.getSelectedItem().toString());
        } else {
          modelCombo.setToolTipText(null);
        }
      }
    });

    // Client property read by the Quaqua look and feel; it trims the combo's visual margin by 3
    // pixels on the left and right.
    modelCombo.putClientProperty("Quaqua.Component.visualMargin", new Insets(
        0, -3, 0, -3));

    modelCombo.setRenderer(new ActionListCellRenderer());

    viewBar.add(modelLabel);
    viewBar.add(modelCombo);

    JPopupMenu popup = new JPopupMenu();

    // Not added to the popup: it becomes the main action of the drop-down button, and the popup
    // holds the other list actions.
    newAction = this.new NewAction();
    popup.add((renameAction = this.new RenameAction()).getAction());
    popup.add((deleteAction = this.new DeleteAction()).getAction());

    popup.addSeparator();

    popup.add((clearAction = this.new ClearAction()).getAction());
    popup.add((removeObsoleteAction = this.new RemoveObsoleteAction()).getAction());

    popup.add((duplicateAction = this.new DuplicateAction()).getAction());
    popup.add((duplicateExpandAction = this.new DuplicateExpandAction()).getAction());
    popup.add((consolidateAction = this.new ConsolidateAction()).getAction());

    menuButton = new DropDownButton(newAction.getAction(), popup, "Select...");
    viewBar.add(menuButton);

    viewBar.add(new JLabel(" "));
    viewBar.add(shareButton = new JToggleButton(new ShareAction().getAction()));
    shareButton.setText("");
    shareButton.setRequestFocusEnabled(false);
    shareButton.setFocusPainted(false);

    setControlsEnabled(false);

  }

  /**
   * Runs when the combo's selection changes while this listener is attached, and makes the chosen
   * list the current history.
   */
  public void actionPerformed(ActionEvent e) {

    final OperationHistory selectedList = (OperationHistory) modelCombo
        .getSelectedItem();
    // Stops here when the chosen list is already current, so selecting the current list again does
    // not fire a change or start a switch task.
    if (browser.getRestructuring().getHistories().getCurrent() == selectedList) {
      return;
    }

    // Deferred so the combo finishes handling its own event before the history switch and the
    // change notification run.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        boolean noNeedToRevert = browser.getRestructuring().getHistories().select(
            selectedList)
            || true;

        // Keeps the share toggle in step with the new current list: it is pressed only when
        // sharing is enabled for the collection and the list is shared.
        if (browser.getRestructuring().getHistories().isSharingEnabled()
            && browser.getRestructuring().getHistories().getCurrent()
                .isShared()) {
          shareButton.setSelected(true);
        } else {
          shareButton.setSelected(false);
        }

        if (!noNeedToRevert) {
          noNeedToRevert = !selectedList.hasOperations()
              || browser.getVisibility().hasHiddenItems();
        }
        browser.getRestructuring()
            .fireChanged(noNeedToRevert);

        if (!noNeedToRevert) {

          browser.getTaskRunner().execute(new ModelSwitchTask(this));
        }

      }

    });

  }

  /**
   * Hook that passes the given decomposer to the restructuring.
   */
  protected void setModel(DefaultKeys decomposer) {
    browser.getRestructuring().setDecomposer(decomposer);
  }

  /**
   * Clears the restructuring's decomposer; the argument is not used.
   */
  protected void clearModel(DefaultKeys decomposer) {
    browser.getRestructuring().setDecomposer(null);
  }

  protected void onModelChanged(DefaultKeys decomposer, BrowserEditor editor) {
  }

  protected void onModelUnloaded(DefaultKeys decomposer) {
  }

  public BrowserView getView() {
    return null;
  }

  public void nodeChanged(BrowserNode node) {
  }

  /**
   * Refills the combo on the event thread from the history collection that the project opened
   * with.
   */
  public void projectOpened(Project p) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        try {
          // Detached so the addItem and setSelectedItem calls below do not reach actionPerformed
          // and switch histories.
          modelCombo.removeActionListener(ActionListToolbar.this);
          modelCombo.removeAllItems();

          OperationHistoryCollection histories = browser
              .getRestructuring().getHistories();

          browser.getRestructuring().setDecomposer(browser
              .getRestructuring().getDecomposer());

          // With no lists yet, a list named "Default" is created in the collection; as the first
          // item added to the empty combo, it becomes the selection.
          if (histories.size() == 0) {
            modelCombo.addItem(browser.getRestructuring().getHistories()
                .create("Default"));
          } else {
            // Adds lists in collection order, so combo index i matches collection index i.
            for (int i = 0; i < histories.size(); i++) {
              OperationHistory operations = histories.get(i);
              modelCombo
                  .addItem(operations);
            }

            modelCombo
                .setSelectedItem(browser
                    .getRestructuring().getHistories().getCurrent());

            if (browser.getRestructuring().getHistories()
                .isSharingEnabled()
                && browser.getRestructuring().getHistories()
                    .getCurrent().isShared()) {
              shareButton.setSelected(true);
            } else {
              shareButton.setSelected(false);
            }

          }
        } finally {
          // Runs even if loading throws, so the listener is always back and the controls are
          // enabled after this callback.
          modelCombo.addActionListener(ActionListToolbar.this);
          setControlsEnabled(true);
        }

      }
    });

  }

  public void projectLoaded(Project p) {
  }

  public void projectCompared(Project p, Snapshot i) {
  }

  public void projectDecorated(Project p) {
  }

  public void projectUnloaded(Project p) {
  }

  public void projectUpdated(Project p) {
  }

  public void projectPerspectiveChanged(Perspective pers) {
  }

  /**
   * The single switch for all toolbar controls and list actions: the constructor and projectClosed
   * turn them off, and projectOpened turns them on.
   */
  private void setControlsEnabled(boolean b) {
    modelLabel.setEnabled(b);
    menuButton.setEnabled(b);
    modelCombo.setEnabled(b);
    newAction.getAction().setEnabled(b);
    deleteAction.getAction().setEnabled(b);
    renameAction.getAction().setEnabled(b);
    duplicateAction.getAction().setEnabled(b);
    clearAction.getAction().setEnabled(b);
    removeObsoleteAction.getAction().setEnabled(b);
    duplicateExpandAction.getAction().setEnabled(b);
    consolidateAction.getAction().setEnabled(b);
    shareButton.setEnabled(b);
  }

  /**
   * Leaves the listener detached; projectOpened detaches it again before adding it back, so it is
   * never registered twice.
   */
  public void projectClosed(Project p) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        modelCombo.removeActionListener(ActionListToolbar.this);
        modelCombo.removeAllItems();
        setControlsEnabled(false);

      }
    });
  }

  public void save(PersistenceNode hi) {
  }

  public void restore(PersistenceNode hi) {
  }

  /**
   * Adds a consolidated copy of the selected list, made with the current decomposer, to the
   * collection and the combo, but leaves the selection as it was.
   */
  private class ConsolidateAction extends ActionHandler {

    public ConsolidateAction() {
      super(browser.getGui().getActionFactory().createAction(
          "Duplicate, expand and consolidate actions", "copy-plus-minus.gif",
          "Create a duplicate list with any composite actions expanded and any redundant intermediate actions consolidated"));
      getAction().setEnabled(false);
    }

    @Override
    public void perform(Action action) {

      // Consolidation is refused while any items are hidden; the user gets a warning and nothing
      // changes.
      if (browser.getVisibility().hasHiddenItems()) {
        JOptionPane
            .showMessageDialog(
                browser.getGui().getFrame(),
                "You must unhide all items before consolidation.",
                "Consolidate", JOptionPane.WARNING_MESSAGE);
        return;
      }

      final OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();

      OperationHistory copy = browser.getRestructuring().getHistories().add(
          selected.consolidatedCopy(browser.getRestructuring().getDecomposer()));

      browser.getRestructuring().fireChanged(false);
      modelCombo.addItem(copy);

    }

  }

  /**
   * Adds a copy of the selected list with composite actions expanded (copy(true)); as with
   * consolidation, the copy is appended but not selected.
   */
  private class DuplicateExpandAction extends ActionHandler {

    public DuplicateExpandAction() {
      super(browser.getGui().getActionFactory().createAction("Duplicate and expand actions",
          "copy-plus.gif", "Create a duplicate with any composite actions expanded"));
      getAction().setEnabled(false);
    }

    @Override
    public void perform(Action action) {

      final OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();

      OperationHistory copy = browser.getRestructuring().getHistories().add(
          selected.copy(true));
      browser.getRestructuring().fireChanged(false);
      modelCombo.addItem(copy);

    }

  }

  /**
   * Creates a list named after the new count, then lets the user edit it in a dialog before it is
   * kept.
   */
  private class NewAction extends ActionHandler {

    public NewAction() {
      super(browser.getGui().getActionFactory().createAction("New", "clipboard-task-add.gif",
          "Create a new model"));
      getAction().setEnabled(false);
    }

    @Override
    public void perform(Action action) {

      // With two lists present, size()+1 is 3, so the name is "Model 3"; create adds it to the
      // collection straight away.
      final OperationHistory h = browser.getRestructuring().getHistories()
          .create("Model " + (browser.getRestructuring().getHistories().size() + 1));

      EditDialog popup = new EditDialog(browser.getGui().getFrame(),
          new ModelEditorPanel(browser
              .getSession().getContext()));
      popup.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      popup.open(h);

      // isCancelled is read once open returns. On accept the list goes into the combo and is
      // selected, which switches to it through actionPerformed. On cancel it is removed from the
      // collection again.
      if (!popup.isCancelled()) {
        modelCombo.addItem(h);
        modelCombo.setSelectedItem(h);
      } else {
        browser.getRestructuring().getHistories().remove(
            h);
      }

    }

  }

  /**
   * Calls pruneInactive on the selected list only after the user confirms with Yes; any other
   * answer, including closing the dialog, leaves the list unchanged.
   */
  private class RemoveObsoleteAction extends ActionHandler {

    public RemoveObsoleteAction() {
      super(browser.getGui().getActionFactory().createAction("Remove obsolete actions",
          "action-remove-obsolete.gif", "Remove all obsolete actions from this list"));
      getAction().setEnabled(false);
    }

    @Override
    public void perform(Action action) {

      final OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();

      int result = JOptionPane
          .showConfirmDialog(
              browser.getGui().getFrame(),
              "A clear of obsolete actions cannot be undone. Are you sure you want to continue?",
              "Confirm", JOptionPane.YES_NO_OPTION);

      if (result == JOptionPane.YES_OPTION) {
        selected.pruneInactive();
        browser.getRestructuring().fireChanged(false);
      }

    }

  }

  /**
   * Calls reset on the selected list after a Yes confirmation.
   */
  private class ClearAction extends ActionHandler {

    public ClearAction() {
      super(browser.getGui().getActionFactory().createAction("Clear", "action-clear.gif",
          "Remove all actions from this list"));
      getAction().setEnabled(false);
    }

    @Override
    public void perform(Action action) {

      final OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();

      int result = JOptionPane
          .showConfirmDialog(
              browser.getGui().getFrame(),
              "A clear cannot be undone. Are you sure you want to continue?",
              "Confirm", JOptionPane.YES_NO_OPTION);

      if (result == JOptionPane.YES_OPTION) {
        selected.reset();
        // Passes true, the flag value that actionPerformed passes when no model switch task is
        // needed.
        browser.getRestructuring().fireChanged(true);
      }

    }

  }

  /**
   * Unlike the expand and consolidate copies, the plain copy (copy(false)) is also selected, so
   * the view switches to it.
   */
  private class DuplicateAction extends ActionHandler {

    public DuplicateAction() {
      super(browser.getGui().getActionFactory().createAction("Duplicate", "copy.gif",
          "Create a duplicate of this action list"));
      getAction().setEnabled(false);
    }

    @Override
    public void perform(Action action) {

      final OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();

      final OperationHistory copy = browser.getRestructuring().getHistories().add(
          selected.copy(false));
      browser.getRestructuring().fireChanged(false);
      modelCombo.addItem(copy);
      modelCombo.setSelectedItem(copy);

    }

  }

  private class RenameAction extends ActionHandler {

    public RenameAction() {
      super(browser.getGui().getActionFactory().createAction("Rename", "rename.gif",
          "Rename this action list"));
      getAction().setEnabled(false);
    }

    /**
     * showInputDialog returns null when the user cancels, so only a confirmed entry renames the
     * list; an empty string is accepted as a name.
     */
    @Override
    public void perform(Action action) {

      OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();
      String newName = JOptionPane.showInputDialog(
          browser.getGui().getFrame(), "New name", selected.getName());

      if (newName != null) {

        selected.setName(newName);
        // Repainted so the renderer shows the new name, since the combo holds the same list
        // object.
        modelCombo.repaint();
        browser.getRestructuring().fireChanged(false);

      }

    }

  }

  private class DeleteAction extends ActionHandler {

    DeleteAction() {
      super(browser.getGui().getActionFactory().createAction("Delete", "clipboard-task-delete.gif",
          "Permanently delete this action list"));
      getAction().setEnabled(false);
    }

    /**
     * Removes the selected list from the collection first; if that empties it, a "Model 1" list is
     * created so the combo never ends up without a list.
     */
    @Override
    public void perform(Action action) {

      OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();
      browser.getRestructuring().getHistories().remove(selected);

      OperationHistory toAdd = null;
      if (browser.getRestructuring().getHistories().size() == 0) {
        toAdd = browser.getRestructuring().getHistories().create("Model 1");
      }

      // The listener is detached only while the replacement is added, so that addition does not
      // trigger a switch.
      modelCombo.removeActionListener(ActionListToolbar.this);

      if (toAdd != null) {
        modelCombo.addItem(toAdd);
      }
      modelCombo.addActionListener(ActionListToolbar.this);

      // The listener is attached again by this point, so when the combo removes the selected item
      // and moves the selection to another one, actionPerformed makes that list current.
      modelCombo.removeItem(selected);
    }

  }

  /**
   * Shows only the icon of an IconEntry value and no text; any other value type fails the cast.
   */
  class ModelIconRenderer extends JLabel implements ListCellRenderer {

    public ModelIconRenderer() {
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {

      IconEntry model = (IconEntry) value;
      if (model != null) {
        setIcon(model.getIcon());
        setText(null);
      } else {
        setIcon(null);
        setText(null);
      }

      // return this component itself
      return this;

    }

  }

  /**
   * Draws each list as its name plus its operation count, e.g. "Default (4)" for a list with four
   * operations, and adds the share icon when the list is shared.
   */
  class ActionListCellRenderer extends JLabel implements ListCellRenderer {

    public ActionListCellRenderer() {
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {

      OperationHistory actionList = (OperationHistory) value;
      if (actionList != null) {
        if (actionList.isShared()) {
          setIcon(browser
              .getGui().getImages().get("clipboard-task-share.gif")
              .getIcon());
        } else {
          setIcon(null);
        }
        setText(actionList.getName() + " (" + actionList.getAllOps().size() + ")");
      } else {
        setIcon(null);
        setText("");
      }

      // Fixed colours are used, so unselected rows stay white with black text whatever the look
      // and feel's list colours are.
      if (isSelected || cellHasFocus) {
        setBackground(list.getSelectionBackground());
        setForeground(Color.white);
      } else {
        setBackground(Color.white);
        setForeground(Color.black);
      }

      // return this component itself
      return this;

    }

  }

  /**
   * Flips the shared flag of the selected list through the collection, not directly on the list.
   */
  private class ShareAction extends ActionHandler {

    public ShareAction() {
      super(browser.getGui().getActionFactory().createAction("Share",
          "clipboard-task-share.gif", "Share this model"));
      getAction().setEnabled(false);
    }

    @Override
    public void perform(Action action) {

      OperationHistory selected = (OperationHistory) modelCombo
          .getSelectedItem();
      browser.getRestructuring().getHistories().setShared(selected,
          !selected.isShared());
      // Presses the toggle when the list is now shared, matching the state that actionPerformed
      // and projectOpened show for a shared current list.
      if (selected.isShared()) {
        shareButton.setSelected(true);
      }

      modelCombo.repaint();
      browser.getRestructuring().fireChanged(false);

    }

  }

}
