package com.miretra.widgets.rules;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.util.pattern.UnpairedVariableException;
import com.miretra.util.pattern.VariableMismatchException;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A subclass of PatternEditorBase that shows a pair of text fields with label
 * fields for their descriptions.
 */
public class PatternRulePanel extends PatternEditorBase {

  /**
   * The field that takes focus each time the dialog is shown; it is always inputFields[0], the
   * input pattern.
   */
  private final JComponent focusField;
  private Box dialogBox;
  /**
   * Index 0 holds the input pattern and index 1 the output pattern; labels uses the same indexes.
   */
  protected final JTextField inputFields[] = new JTextField[2];
  protected final JLabel labels[] = new JLabel[2];

  /**
   * Constructor for PatternRulePanel.
   */
  public PatternRulePanel(Rule rule) {
    super(rule);

    // take the label descriptions directly from the rule
    labels[0] = new JLabel("<html>" + rule.getInputDescription() + ":");
    // Both labels start with "<html>" so that Swing renders the rule descriptions as HTML.
    labels[1] = new JLabel("<html>" + rule.getOutputDescription() + ":");

    for (int i = 0; i < inputFields.length; i++)
      inputFields[i] = new JTextField(40);

    // focus on the first text field when the dialog opens
    focusField = inputFields[0];
    // ancestorAdded fires whenever the field joins a displayed hierarchy. Because dialogBox is
    // built once and reused, that happens every time the option pane opens, so focus returns to
    // the first field on each open, including the retry after an error.
    focusField.addAncestorListener(new AncestorListener() {
      @Override
      public void ancestorRemoved(AncestorEvent ev) {
      }

      @Override
      public void ancestorMoved(AncestorEvent ev) {
      }

      @Override
      public void ancestorAdded(AncestorEvent ev) {
        focusField.requestFocusInWindow();
      }
    });

  }

  /**
   * Builds the rows in display order: input label, input field, output label, output field, then
   * the syntax help. The local dialogBox shadows the field; editRule stores the result.
   */
  protected Box buildLayout() {
    Box dialogBox = Box.createVerticalBox();
    dialogBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    SettingsPage.addRow(dialogBox, new Object[]{labels[0]}, 5);
    SettingsPage.addRow(dialogBox, new Object[]{inputFields[0]}, 20);
    SettingsPage.addRow(dialogBox, new Object[]{labels[1]}, 5);
    SettingsPage.addRow(dialogBox, new Object[]{inputFields[1]}, 20);

    String fullHelp = getFullHelp();
    SettingsPage.addRow(dialogBox, new Object[]{fullHelp}, 0);

    return dialogBox;
  }

  /**
   * Override of the superclass's method to enforce a two-step interaction in
   * the case of an invalid pattern. Returns false if Cancel was pressed.
   */
  @Override
  public boolean editRule(ParsedLine rule, String title, Component embedder) {

    // build the layout if we haven't already
    if (dialogBox == null) {
      // Built once and reused on later calls, so the fields and the focus listener are never
      // duplicated.
      dialogBox = buildLayout();
    }

    // Refilled from the rule on every call. On a retry after an error the rule already holds what
    // the user typed, so the user sees their own text again rather than the original.
    inputFields[0].setText(rule.getInput());
    inputFields[1].setText(rule.getOutput());

    // A plain message shows no icon.
    if (JOptionPane.showConfirmDialog(
        embedder, dialogBox, title, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {

      // The rule is changed before its validity is known. Callers therefore pass a fresh rule or a
      // copy, so Cancel leaves the stored rule alone.
      applyTexts(rule);

      // The rule reports a parse problem through getError once applyTexts has set its texts.
      if (rule.getError() == null) {
        return true;
      } else {
        // if the pattern itself was wrong then show a message
        String message;
        if (rule.getError() instanceof UnpairedVariableException) {
          message = "<html><b>Invalid rule</b><br><br>" +
              "Unable to associate all the wildcards in the output pattern with their <br>" +
              "correspondents in the input pattern!";
        } else if (rule.getError() instanceof VariableMismatchException) {
          message = "<html><b>Invalid rule pair</b><br>" +
              "<br>There is at least one named variable (in the form '{varname}') " +
              "that exists <br>in the second pattern but not the first, or vice versa!";
        } else {
          // Any other error kind is shown as plain text with the exception message.
          message = "Invalid pattern\n\n" + rule.getError().getMessage();
        }
        JOptionPane.showMessageDialog(
            embedder, message, title, JOptionPane.ERROR_MESSAGE, null);
        // Reopens the dialog until the user enters a valid pair (returns true) or presses Cancel
        // (returns false). Each invalid attempt adds one stack frame.
        return editRule(rule, title, embedder);
      }
    } else {
      return false;
    }
  }

  /**
   * Returns the first text entered by the user prior to closing.
   *
   * @return A String containing the input pattern.
   */
  protected String getInputText() {
    return inputFields[0].getText();
  }

  /**
   * Returns the second text entered by the user prior to closing.
   *
   * @return A String containing the output pattern.
   */
  protected String getOutputText() {
    return inputFields[1].getText();
  }

  /**
   * Sets the input and output patterns of rule according to what the
   * user entered.
   *
   * @param rule Parameter to receive the modifications.
   */
  protected void applyTexts(ParsedLine rule) {
    rule.setInput(getInputText());
    rule.setOutput(getOutputText());
  }

  /**
   * Returns one of the two labels.
   *
   * @param index Either 0 for the label of the first text field or 1 for the
   *              label of the second text field.
   */
  public JLabel getLabel(int index) {
    return labels[index];
  }

  /*---------------------------------------------------------------
   * pattern help
   *-------------------------------------------------------------*/

  /**
   * Returns an HTML string describing the pattern syntax, displayed in the
   * bottom part of the layout.
   *
   * @return A String containing HTML markup that can be displayed by the Swing
   * HTML renderer.
   */
  public String getSyntaxHelp() {
    return "<html><small><b>Syntax:</b><br>" +
        "* = one or more tokens (or characters)<br>" +
        "? = one token (or character)<br>" +
        "<b>Output patterns only:</b><br>" +
        "{1} = first wildcard, {2} = second wildcard, etc.";
  }

  /**
   * The footer, if present, follows the syntax help after a "<br>".
   */
  public String getFullHelp() {
    String result = getSyntaxHelp();
    if (getHelpFooter() != null)
      result += "<br>" + getHelpFooter();

    return result;
  }

}
