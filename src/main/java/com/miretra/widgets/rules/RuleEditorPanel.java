package com.miretra.widgets.rules;

import com.miretra.widgets.actions.ActionButton;
import com.miretra.widgets.actions.BaseAction;
import com.miretra.widgets.files.FileSelector;
import com.miretra.widgets.files.FileSelectorRegistry;
import com.miretra.widgets.layout.ButtonBoxes;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel that can be used for any one of the rule editors. The RuleTable
 * in {@link #ruleTable} holds the data and provides the editing actions.
 */
public class RuleEditorPanel extends SettingsPage {

  /**
   * The core table that stores all rule data
   */
  public final RuleTable ruleTable;

  /**
   * File selector used for import and export
   */
  private final FileSelector chooser;
  protected final JPanel body;
  private final boolean embedded;

  /**
   * Constructor
   *
   * @param ruleTable     The RuleTable holding the rules shown in the panel.
   * @param browseBaseDir The key passed to
   *                      {@link FileSelectorRegistry#getSelector(String)}; the selector
   *                      is used when the user imports from or exports to a file.
   * @param embedded      Passed on to the activate/deactivate controls.
   */
  public RuleEditorPanel(RuleTable ruleTable, String browseBaseDir, boolean embedded) {

    super(true);

    this.chooser = FileSelectorRegistry.getInstance().getSelector(browseBaseDir);


    this.ruleTable = ruleTable;

    // Only the activate/deactivate buttons in the footer use it.
    this.embedded = embedded;

    // build some comps that we're going to need before creating the buttons
    body = new JPanel(new BorderLayout());
    body.setOpaque(false);

    // init the layout
    body.add(ruleTable.createScrollPane(), BorderLayout.CENTER);
    // Called from the constructor. Subclass overrides of collectButtons, hasExamples2,
    // hasImportExport and getExportFormat therefore run before the subclass's own fields are set,
    // and must not depend on them.
    body.add(createButtonBox(), BorderLayout.EAST);
    body.add(createFooter(), BorderLayout.SOUTH);
    setLayout(new BorderLayout());
    add(body, BorderLayout.CENTER);

  }

  protected Box createButtonBox() {
    // Null entries in the list are passed to ButtonBoxes as they are.
    List buttons = collectButtons();
    JButton buttonArray[] = new JButton[buttons.size()];
    buttons.toArray(buttonArray);
    return ButtonBoxes.createButtonBox(buttonArray);
  }

  protected List collectButtons() {

    List buttons = new ArrayList();

    buttons.add(ruleTable.addAction.getButton());
    buttons.add(ruleTable.editAction.getButton());
    buttons.add(ruleTable.removeAction.getButton());

    // Single-column natures get no move buttons. Every other nature always gets move, import and
    // export.
    if (ruleTable.getRuleModel().nature.getColumnCount() != 1) {

      buttons.add(ruleTable.moveUpAction.getButton());
      buttons.add(ruleTable.moveDownAction.getButton());
      buttons.add(null);
      if (hasExamples2()) {
        buttons.add(new ExamplesAction().getButton());
      }
      buttons.add(new ImportAction(chooser, ruleTable, "Import").getButton());
      buttons.add(new ExportAction(chooser, ruleTable, "Export", getExportFormat()).getButton());

    } else {
      // show examples button if any
      if (hasExamples2()) {
        buttons.add(null);
        buttons.add(new ExamplesAction().getButton());
        // hasImportExport is consulted only for single-column natures, and only when hasExamples2
        // is true.
        if (hasImportExport()) {
          buttons.add(new ImportAction(chooser, ruleTable, "Import").getButton());
          buttons.add(new ExportAction(chooser, ruleTable, "Export", getExportFormat()).getButton());
        }
      }
    }
    return buttons;
  }

  protected JPanel createFooter() {
    JPanel footer = new JPanel(new FlowLayout(FlowLayout.LEFT));
    footer.setOpaque(false);

    footer.add(new ActionButton(ruleTable.activateAllAction, embedded));
    footer.add(new ActionButton(ruleTable.deactivateAllAction, embedded));
    return footer;
  }
////////////////////////////////////////////////////////////////////////////////
  ///// little utils:

  protected boolean hasExamples2() {
    return false;
  }

  protected boolean hasImportExport() {
    return false;
  }

  /**
   * If you overrode {@link #hasExamples2()} to return true, then this
   * method should return an HTML string that shows the user how rules
   * can be written.
   *
   * @return the html
   */
  protected String getExamplesText2() {
    return "If you override hasExamples(), you should override getExamplesText() as well!";
  }

  /**
   * The cell text is appended without escaping, so callers must pass HTML-ready text. For example,
   * appendRow(sb, "a", "b") appends "<tr><td>a</td><td>b</td></tr>".
   */
  protected void appendRow(StringBuffer sb, String ant, String cons) {
    sb.append("<tr><td>").append(ant).append("</td><td>").append(cons).append("</td></tr>");
  }

  /**
   * This is from {@link SettingsPage}
   */

  @Override
  public String getTitle() {
    return "Rules";
  }

  @Override
  public String getDescription() {
    return "Subclasses really ought to override getDescription() to indicate what the feck " +
        "this panel is for";
  }

  /**
   * This panel keeps no settings of its own: init does nothing and commitTo always succeeds.
   */
  @Override
  public void init(Object props) {

  }

  @Override
  public String checkSettings() {
    return null;
  }

  @Override
  public boolean commitTo(Object props) {
    // nothing to commit
    return true;
  }

  /**
   * Null means ExportAction leaves the chooser's file format as it is.
   */
  protected String getExportFormat() {
    return null;
  }

  private class ExamplesAction
      extends BaseAction {
    ExamplesAction() {
      super("Examples");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // show popup
      JOptionPane.showMessageDialog(getButton(), getExamplesText2(), "Examples", JOptionPane.INFORMATION_MESSAGE);
    }
  } /// class ExamplesAction

  public static class ImportAction extends BaseAction {
    final FileSelector chooser;
    final RuleTable ruleTable;

    public ImportAction(
        FileSelector chooser, RuleTable ruleTable, String title) {
      super(title);
      this.chooser = chooser;
      this.ruleTable = ruleTable;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      // The chooser is shared between import and export, so its mode must be set before every
      // dialog.
      chooser.setSaveMode(false);
      File f = chooser.showOpenDialog(getButton(), "Import");
      if (f != null) {
        try {
          // If reading fails, the rules stay unchanged, because load replaces the list only after
          // the whole file has been read.
          ruleTable.getRuleModel().load(f);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(ruleTable, "Error reading file\n\n" + e, "Import", JOptionPane.ERROR_MESSAGE, null);
        }
      }
    }

  }

  public static class ExportAction
      extends BaseAction {
    final FileSelector chooser;
    final RuleTable ruleTable;
    final String format;

    public ExportAction(
        FileSelector chooser, RuleTable ruleTable, String title, String format) {
      super(title);
      this.chooser = chooser;
      this.ruleTable = ruleTable;
      this.format = format;

    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      chooser.setSaveMode(true);
      // With a null format, the chooser keeps whatever format it was last given.
      if (format != null)
        chooser.setFileFormat(format);
      File f = chooser.showSaveDialog(getButton(), "Export");
      if (f != null) {
        try {
          // Writes every rule, including disabled ones.
          ruleTable.getRuleModel().save(f);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(getButton(), "Error writing file\n\n" + e, "Export", JOptionPane.ERROR_MESSAGE);
        }
      }
    }

  } /// class ExportAction

}  /// class RuleEditorPanel
