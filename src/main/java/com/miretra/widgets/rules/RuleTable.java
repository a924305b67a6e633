package com.miretra.widgets.rules;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.widgets.actions.BaseAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table that shows and edits a list of rules.
 */
public class RuleTable extends JTable {

  private final RuleTableModel model;

  /**
   * These are created in the constructor before the SelectionTracker, whose constructor already
   * reads them.
   */
  public final BaseAction addAction, removeAction, editAction,
      moveUpAction, moveDownAction, activateAllAction, deactivateAllAction;
  private RuleEditor editorPanel;
  /**
   * Gates the double-click edit, the in-place checkbox editing, and the enabled state of every
   * action. Nothing in this class changes it.
   */
  private boolean editable = true;
  private boolean embedded = false;

  /**
   * Constructor
   *
   * @param nature   A Rule object defining the nature of the rules that this
   *                 table will show
   * @param embedded True if the table will be embedded in a larger frame; the
   *                 viewport background is then left unchanged
   */

  public RuleTable(Rule nature, boolean embedded) {

    this(nature, new RuleTableModel(nature), embedded);
  }

  /**
   * Supply a subclass of RuleTableModel here for custom functionality
   */
  public RuleTable(
      Rule nature, RuleTableModel model, boolean embedded) {
    // The model is stored in the field as well as passed to setModel, so that actions and the
    // renderer can reach RuleTableModel methods.
    this.model = model;
    setModel(model);

    // make the background a bit more "meaningful"...
    setDefaultRenderer(String.class, new RuleCellRenderer());
    setGridColor(Color.white);
    setShowVerticalLines(false);
    setShowHorizontalLines(false);

    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    this.embedded = embedded;

    // init the appropriate rule panel
    if (nature.getColumnCount() == 1) {
      editorPanel = new SimpleRulePanel(nature);
    } else if (nature.getColumnCount() == 2) {
      editorPanel = new PatternRulePanel(nature);
    } else if (nature.getColumnCount() == 3) {
      editorPanel = new ListRulePanel(nature);
    } else {
      throw new IllegalArgumentException("Unknown nature");
    }

    addAction = new AddAction();
    removeAction = new RemoveAction();
    editAction = new EditAction();
    moveUpAction = new MoveUpAction();
    moveDownAction = new MoveDownAction();
    activateAllAction = new ToggleAllAction("Activate all", true);
    deactivateAllAction = new ToggleAllAction("Deactivate all", false);

    // register on row double clicks
    addMouseListener(new RowDoubleClickHandler());

    // Must come after the actions are created, since its constructor updates them. It also listens
    // to the model because removing or loading rows changes the row count without a selection
    // event.
    SelectionTracker tracker = new SelectionTracker();
    getSelectionModel().addListSelectionListener(tracker);
    model.addTableModelListener(tracker);

    // add the remove command to the delete key (not bound by default)
    registerKeyboardAction(removeAction,
        KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);

  }

  /**
   * Tailors the setup for the new model
   *
   * @param tableModel The AbstractTableModel or descendant.
   */

  @Override
  public void setModel(TableModel tableModel) {
    super.setModel(tableModel);
    // JTable's own constructor calls setModel with a default model that has no columns. The type
    // check keeps getColumn(0) from running on that model.
    if (tableModel instanceof RuleTableModel) {
      // Column 0 is the Boolean enabled checkbox, so it is capped at 20 pixels.
      getColumnModel().getColumn(0).setMaxWidth(20);
    }

  }

  /** The rules shown, as their model (the one given to the constructor unless replaced). */
  @Override
  public RuleTableModel getModel() {
    TableModel m = super.getModel();
    return m instanceof RuleTableModel ? (RuleTableModel) m : model;
  }

  public RuleTableModel getRuleModel() {
    return model;
  }

  public JScrollPane createScrollPane() {
    JScrollPane scrollPane = new JScrollPane(this);
    // Embedded tables keep the viewport's default background.
    if (!embedded)
      scrollPane.getViewport().setBackground(Color.WHITE);
    return scrollPane;
  }

  public RuleEditor getEditorPanel() {
    return editorPanel;
  }

  /**
   * Overrides so that only column 0 is editable.
   */

  @Override
  public boolean isCellEditable(int row, int column) {
    // Only the enabled checkbox is edited in place. The pattern columns are changed through the
    // edit dialog.
    return this.editable && column == 0;
  }

////////////////////////////////////////////////////////////////////

  ///// action stuff:

  /**
   * Implements the function to create a new rule and add it to the model.
   */
  public class AddAction extends BaseAction {

    AddAction() {
      super("Add");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

      // The editor fills in this empty rule. It is added only if the user confirms.
      ParsedLine newRule = model.nature.newResult();

      // addRule appends, so the new rule is always the last row.
      if (editorPanel.editRule(newRule, "Add", getButton())) {
        // if user didn't cancel then add the new rule
        model.addRule(newRule);

        // make the new rule get selected
        getSelectionModel().setSelectionInterval(
            model.getRowCount() - 1, model.getRowCount() - 1);
      }
    }
  }

  /**
   * Implements the function to edit the currently-selected rule.
   */
  public class EditAction extends BaseAction {

    EditAction() {
      super("Edit");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      int[] selRows = getSelectedRows();
      if (selRows.length == 1) {

        ParsedLine oldRule = model.getRule(selRows[0]);
        // The dialog edits a copy. Cancel then leaves the stored rule untouched, and on OK the
        // copy replaces it.
        ParsedLine newRule = model.nature.newResult();
        newRule.copyFrom(oldRule);
        if (editorPanel.editRule(newRule, "Edit", RuleTable.this)) {
          // if user didn't cancel then replace the old rule with the edited copy
          model.setRule(selRows[0], newRule);
        }
      }
    }
  }

  private class RowDoubleClickHandler extends MouseAdapter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseClicked(MouseEvent e) {
      if (editable) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {

          // Assumes all rows have the same height. For example, y = 45 with a row height of 16
          // gives row 2. A click below the last row does nothing.
          int row = e.getY() / getRowHeight();

          if (row < model.getRowCount()) {
            getSelectionModel().setSelectionInterval(row, row);
            // EditAction ignores its event, so null is acceptable here.
            editAction.actionPerformed((java.awt.event.ActionEvent) null);
          }
        }
      }
    }
  }

  /**
   * Implements the function to remove all selected rules. The resulting
   * selection is on the next rule down, or if the removed rule(s) were last
   * then the one above it, or if no rules are left then none
   * will be selected.
   */
  public class RemoveAction extends BaseAction {

    RemoveAction() {
      super("Remove");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      int[] selRows = getSelectedRows();
      if (selRows.length > 0) {
        // remove the selected rules
        List del = new ArrayList();
        // The rule objects are collected before anything is removed, because the indexes shift
        // once removal starts.
        for (int i = 0; i < selRows.length; i++) {
          del.add(model.getRule(selRows[i]));
        }
        model.removeRules(del);

        // make sure something stays selected (if it's present)
        int index = selRows[0];
        if (index >= model.getRowCount())
          index = model.getRowCount() - 1;
        getSelectionModel().setSelectionInterval(index, index);
      }
    }
  }

  /**
   * Implements the function to move the selected rule up.
   */
  public class MoveUpAction extends BaseAction {

    MoveUpAction() {
      super("Move up");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      int[] selRows = getSelectedRows();
      if (selRows.length == 1) {
        // moveUp returns false at row 0, and the selection then stays where it is.
        if (model.moveUp(selRows[0])) {
          // make sure the rule moves with the new selection
          getSelectionModel().setSelectionInterval(selRows[0] - 1, selRows[0] - 1);
        }
      }
    }
  }

  /**
   * Implements the function to move the selected rule down.
   */
  public class MoveDownAction extends BaseAction {

    MoveDownAction() {
      super("Move down");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      int[] selRows = getSelectedRows();
      if (selRows.length == 1) {
        if (model.moveDown(selRows[0])) {
          // make sure the rule moves with the new selection
          getSelectionModel().setSelectionInterval(selRows[0] + 1, selRows[0] + 1);
        }
      }
    }
  }

  /**
   * Adapts RuleTableModel.setAllEnabled for use as an Action for the
   * activateAllAction and deactivateAllAction members.
   */
  public class ToggleAllAction extends BaseAction {

    final boolean enabled;

    ToggleAllAction(String name, boolean enabled) {
      super(name);
      // Starts disabled. The SelectionTracker constructor sets the real state from the row count.
      setEnabled(false);
      this.enabled = enabled;
    }

    /** The action entry point. */

    @Override
    public void actionPerformed(ActionEvent ev) {
      model.setAllEnabled(enabled);
    }
  }

///////////////////////////////////////////////////////////////////////

  ///// selection listener stuff:

  /**
   * Tracks changes in the selection and table contents, and updates the
   * enabled states of the actions accordingly.
   */
  private class SelectionTracker
      implements ListSelectionListener, TableModelListener {

    SelectionTracker() {
      // Runs before the tracker is registered, so the actions get correct states even before the
      // first event.
      valueChanged(null); // forces the actions to be initialised properly
    }

    @Override
    public void tableChanged(TableModelEvent e) {
      valueChanged(null);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
      int[] selRows = getSelectedRows();

      removeAction.setEnabled(editable && selRows.length > 0);
      if (selRows.length == 1) {
        editAction.setEnabled(editable);
        moveUpAction.setEnabled(editable && model.canMoveUp(selRows[0]));
        moveDownAction.setEnabled(editable && model.canMoveDown(selRows[0]));
      } else {
        // Edit and move apply only to exactly one selected row.
        editAction.setEnabled(editable && false);
        moveUpAction.setEnabled(editable && false);
        moveDownAction.setEnabled(editable && false);
      }

      int rowCount = getRowCount();
      activateAllAction.setEnabled(editable && rowCount > 0);
      deactivateAllAction.setEnabled(editable && rowCount > 0);
    }
  } /// class SelectionTracker

  ////////////////////////////////////////////////////////////////////////////////////////////////

  private class RuleCellRenderer
      extends DefaultTableCellRenderer {

    /**
     * The fonts are taken once from the renderer's initial font. Selection colors come from the
     * superclass call.
     */
    private final Font plainFont = getFont();

    private final Font boldFont = plainFont.deriveFont(Font.BOLD);

    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value, boolean isSelected, boolean hasFocus, int row,
                                                         int column) {

      // make sure to get the basics
      super.getTableCellRendererComponent(table, value, isSelected,
          hasFocus, row, column);

      // get the parsed rule
      ParsedLine rule = model.getRule(row);
      // Checked in order: not editable or disabled gives grey, a valid rule gives the table's
      // normal color, and an invalid enabled rule gives bold red. The foreground is left alone on
      // selected rows so the selection color stays readable.
      if (!editable || !rule.isEnabled()) {  // if rule is disabled
        setFont(plainFont);
        if (!isSelected) {
          setForeground(Color.gray);
        }
      } else if (rule.getError() == null) { // if rule is valid and enabled
        setFont(plainFont);
        if (!isSelected) {
          setForeground(table.getForeground());
        }
      } else {  // if rule is invalid and enabled
        setFont(boldFont);
        if (!isSelected) {
          setForeground(Color.red);
        }
      }
      return this;
    }
  }

}  /// class RuleTable
