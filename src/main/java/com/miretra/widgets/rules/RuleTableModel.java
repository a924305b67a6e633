package com.miretra.widgets.rules;

import com.miretra.util.StreamUtil;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model for a rule set.
 *
 */
public class RuleTableModel extends AbstractTableModel {

  /**
   * Creates, parses and formats rules. Its column count decides the table layout.
   */
  public final Rule nature;
  /**
   * Holds ParsedLine objects. Toggling enabled replaces a rule with a changed copy rather than
   * changing it.
   */
  private final List rules;

  public RuleTableModel(Rule nature) {
    this.nature = nature;
    this.rules = new ArrayList();
  }

  /**
   * Sets the list of rules to be exactly as provided
   *
   * @param rules A collection of ParsedLine objects, which is
   *              copied internally.
   */
  public void setRules(Collection rules) {
    this.rules.clear();
    // The caller's collection is copied, not kept.
    this.rules.addAll(rules);
    fireTableDataChanged();
  }

  /**
   * Adds a single rule to the end of the list.
   *
   * @param rule A ParsedLine object to add.
   */
  public void addRule(ParsedLine rule) {
    this.rules.add(rule);
    fireTableDataChanged();
  }

  /**
   * Updates a single rule
   *
   * @param rule  the new rule to set. Must match the nature of all existing rules
   * @param index Where to find the existing rule to replace
   */
  public void setRule(int index, ParsedLine rule) {
    // A null rule or an index out of range is ignored without notice.
    if (rule != null && index >= 0 && index < this.rules.size()) {
      this.rules.set(index, rule);
      fireTableRowsUpdated(index, index);
    }

  }

  /**
   * Removes all of the rules listed in toRemove and notifies the model
   * listeners.
   *
   * @param toRemove A Collection of ParsedLine objects to remove; those that
   *                 are not in the rules are ignored.
   */
  public void removeRules(Collection toRemove) {
    /// O(n^2) !!
    rules.removeAll(toRemove);
    // removeAll matches by equals, so every equal rule is removed, not only the selected instance.
    fireTableDataChanged();
  }

  /**
   * @param enabled The value of the enable condition to set for all rules
   */

  public void setAllEnabled(boolean enabled) {

    boolean anyChanged = false;
    for (int i = 0; i < getRowCount(); i++) {
      ParsedLine rule = getRule(i);
      if (rule.isEnabled() != enabled) {
        anyChanged = true;
        // Replaced with a copy, so lists returned earlier by getRules still hold the old state.
        // updateExcludes compares against such a list.
        ParsedLine newR = nature.newResult();
        newR.copyFrom(rule);
        newR.setEnabled(enabled);
        rules.set(i, newR);
      }
    }
    // At most one event is fired, and none when nothing changed.
    if (anyChanged) {
      fireTableDataChanged();
    }
  }

  /**
   * Moves one rule up in the list, if the next higher position is
   * available.
   *
   * @param rowNo The rule with this index will be moved (if that's possible)
   * @return true if the rule has been moved, otherwise false
   */
  public boolean moveUp(final int rowNo) {
    if (canMoveUp(rowNo)) {
      Collections.swap(rules, rowNo, rowNo - 1);
      fireTableRowsUpdated(rowNo - 1, rowNo);
      return true;
    }
    return false;
  }

  /**
   * Moves one rule down in the list, if the next lower position is
   * available.
   *
   * @param rowNo The rule with this index will be moved (if that's possible)
   * @return true if the rule has been moved, otherwise false
   */
  public boolean moveDown(final int rowNo) {
    if (canMoveDown(rowNo)) {
      Collections.swap(rules, rowNo, rowNo + 1);
      fireTableRowsUpdated(rowNo, rowNo + 1);
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getColumnCount() {
    // A one-column nature shows the checkbox and the input (2 columns). All others also show the
    // output (3 columns).
    return (nature.getColumnCount() == 1 ? 2 : 3);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getRowCount() {
    return rules.size();
  }

  /**
   * Returns the rule at rowNo
   */
  public ParsedLine getRule(int rowNo) {
    return (ParsedLine)rules.get(rowNo);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getValueAt(int rowNdx, int colNdx) {
    ParsedLine rule = getRule(rowNdx);
    switch (colNdx) {
      case 0:
        // Boxed to a Boolean, matching getColumnClass(0), so the table draws a checkbox.
        return rule.isEnabled();
      case 1:
        return rule.getInput();
      case 2:
        return rule.getOutput();
      default:
        return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getColumnName(int colNdx) {
    switch (colNdx) {
      case 0:
        return " ";
      case 1:
        return nature.getInputDescription();
      case 2:
        return nature.getOutputDescription();
      default:
        return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class getColumnClass(int colNdx) {
    return (colNdx == 0 ? Boolean.class : String.class);
  }

  /**
   * Only sets values of column 0; installs a new rule for the
   * value of column 0.
   */
  @Override
  public void setValueAt(Object value, int rowNdx, int colNdx) {
    // Values for other columns, or values that are not Boolean, are ignored.
    if (colNdx == 0 && value instanceof Boolean) {
      // set enable property
      ParsedLine original = getRule(rowNdx);
      ParsedLine newRule = nature.newResult();
      newRule.copyFrom(original);
      newRule.setEnabled(((Boolean)value).booleanValue());
      rules.set(rowNdx, newRule);

      fireTableRowsUpdated(rowNdx, rowNdx);
    }
  }

  /**
   * Tells whether it's possible to move one rule up to the next lower index.
   *
   * @param rowNo The rule with this index may be moved (if that's possible)
   */
  public boolean canMoveUp(int rowNo) {
    // With 3 rules, rows 1 and 2 can move up and rows 0 and 1 can move down.
    return (rowNo > 0 && rowNo < rules.size());
  }

  /**
   * Tells whether it's possible to move one rule down to the next higher index.
   *
   * @param rowNo The rule with this index may be moved (if that's possible)
   */
  public boolean canMoveDown(int rowNo) {
    return (rowNo >= 0 && rowNo + 1 < rules.size());
  }

////////////////////////////////////////////////////////////////////////////////

  /**
   * @return a copy of the internal list of rules at the time of the call;
   * changes to it are not reflected in the model.
   */
  public List getRules() {
    // The copied list shares its rule objects with the model.
    return new ArrayList(rules);
  }

  public void load(File file)
      throws IOException {

    List ruleSet = new ArrayList();
    BufferedReader r = null;
    try {

      r = new BufferedReader(new FileReader(file));
      for (String line; (line = r.readLine()) != null; ) {
        // Empty lines and lines whose first character is "#" are skipped. A "#" after leading
        // spaces is still parsed as a rule.
        if (line.length() > 0 && !line.startsWith("#"))
          ruleSet.add(nature.parseLine(line));
      }

      // The rules are replaced only after the whole file has been read, so a read error leaves the
      // model unchanged.
      setRules(ruleSet);

    } finally {
      StreamUtil.closeQuietly(r);
    }
  }

  public void save(File file)
      throws IOException {

    BufferedWriter w = null;
    try {

      // FileWriter and FileReader both use the platform default encoding, so files move between
      // machines only if their encodings match.
      w = new BufferedWriter(new FileWriter(file));
      for (int ix = 0; ix < getRowCount(); ix++) {
        // One line per rule, as formatted by the nature. Comment lines are never written.
        w.write(nature.formatResult(getRule(ix)));
        w.newLine();
      }
      // Flushing inside the try block makes a write error surface as an IOException instead of
      // being lost in the quiet close.
      w.flush();

    } finally {
      StreamUtil.closeQuietly(w);
    }

  }
}
