/*
 * Backs a restructuring table with a list of actions shown in two columns: a row number and the
 * action's display text. setRows can reverse the incoming list, and the index column then counts
 * down from the list size. The text column formats each action with the application's name format.
 * It can add a double-click hint for actions whose target has a path, or keep only the first half
 * of the name and append an evaluation notice. EvaluationNotice rows show their own text and no
 * number.
 */
package com.miretra.widgets.issues;

import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.restructuring.actions.RestructuringAction;
import com.miretra.seaview.AppFactory;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.EvaluationNotice;
import com.miretra.widgets.tables.ListTableModel;

import java.util.ArrayList;
import java.util.List;

public class RestructuringTableModel extends ListTableModel {

  /**
   * if true then set specified rows in specified (i.e. employ NO reversal)
   * order, if false then set specified rows in reverse order
   */
  private final boolean naturalOrder;
  private final boolean navigable;

  private boolean truncateNames = false;

  public RestructuringTableModel() {
    // Defaults to reversed order and a non-navigable text column.
    this(false, false, true);
  }

  public RestructuringTableModel(boolean naturalOrder, boolean navigable, boolean showEvalNotice) {
    super(false);
    // The index column is added first, so it is column 0; WidgetTable maps column i to spec i.
    addColumn(new IndexColumn());
    addColumn(new EvaluationNoticeColumn());

    this.naturalOrder = naturalOrder;
    this.navigable = navigable;
  }

  @Override
  public void setRows(List rows) {
    // Example: rows [a, b, c] are stored as [c, b, a], so the last row given is shown at the top.
    if (!naturalOrder) {
      // if in reverse order, set rows in reverse order to display initial number
      // as bottom index (so that last is always at the top)
      List reversed = new ArrayList();
      // Inserting each element at the front builds the reversed copy in a single pass.
      for (int i = 0; i < rows.size(); i++)
        reversed.add(0, rows.get(i));
      
      super.setRows(reversed);
    }
    else {
      super.setRows(rows);
    }
  }

  /**
   * Takes effect the next time action text is computed.
   */
  public void setTruncateNames(boolean on) {
    truncateNames = on;
  }

  public class EvaluationNoticeColumn extends ColumnSpec {

    /**
     * Appended to names that have been cut in half when truncation is on.
     */
    private String evaluationNotice = ".. Action list is disabled for evaluation licenses - we request and appreciate your understanding.";

    public EvaluationNoticeColumn() {
      super.setHeader("Action");
      super.setValueClass(String.class);
      super.setPreferredWidth(250);
    }

    @Override
    public Object computeValue(Object o) {

      if (o instanceof EvaluationNotice) {
        return ((EvaluationNotice) o).toString();
      }
      else {
        // The hint is added only when navigation is on and the action has a target with a path.
        if (navigable && (o instanceof RestructuringAction)
          && (((RestructuringAction) o).getTarget() != null)
          && ((RestructuringAction) o).getTarget().hasPath()) {

          String aName = MSModule.formatForDisplay(o.toString(), AppFactory.getInstance().getSettings().getNameFormat());
          
          if (truncateNames) {
            // Keeps the longer half. For example, a 7-character name gives rem 3, so the first 4
            // characters stay.
            int rem = aName.length() / 2;
            return aName.substring(0, aName.length() - rem) + evaluationNotice;
          }
          else {
            return aName.toString() + " (double-click to navigate)";
          }

        }
        else {
          
          // Same formatting and truncation, but with no navigation hint.
          String aName = MSModule.formatForDisplay(o.toString(), AppFactory.getInstance().getSettings().getNameFormat());
          
          if (truncateNames) {
            int rem = aName.length() / 2;
            return aName.substring(0, aName.length() - rem) + evaluationNotice;
          }
          else {
            return aName.toString();
          }

        }
      }
    }
  }

  public class IndexColumn extends ColumnSpec {
    public IndexColumn() {
      super.setHeader("#");
      super.setValueClass(Integer.class);
      super.setPreferredWidth(30);
      super.setMaxWidth(50);
      // A null sorter means this column has no ColumnSorter.
      super.setSorter(null);
    }

    @Override
    public Object computeValue(Object o) {

      if (o instanceof EvaluationNotice) {
        // Notice rows get no number.
        return null;
      }
      else {
        // In reverse order, with a list size of 3, the row at indexOf 0 shows 3 - 0 + 1 = 4.
        if (naturalOrder)
          return RestructuringTableModel.this.indexOf(o);
        else
          return RestructuringTableModel.this.getListSize() - RestructuringTableModel.this.indexOf(o)
            + 1;
      }

    }

  }

  /**
   * The row index goes straight to getRowAt. Any row that is not an action, including a notice,
   * gives null.
   */
  public RestructuringAction getIssueAt(int row) {
    if (getRowAt(row) instanceof RestructuringAction) {
      return (RestructuringAction) getRowAt(row);
    }
    else {
      return null;
    }
  }

}
