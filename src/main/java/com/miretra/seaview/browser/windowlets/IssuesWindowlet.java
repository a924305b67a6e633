/*
 * Shows the parse issues kept in a model's settings: countItems reports how many there are, and
 * showDetails opens a modal dialog listing them by category. The dialog is owned by, and centred
 * on, the main window that the controller passed to the superclass gives.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.util.CategorizedList;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.tables.IssuesPanel;

import javax.swing.JDialog;

public class IssuesWindowlet extends ExclusionPanel {

  public IssuesWindowlet(BrowserController controller) {
    super(controller);
  }

  @Override
  public String getTitle() {
    return "Issues";
  }

  @Override
  public int countItems(XbSettings xbsettings) {
    // The count is the size of the issues list, so a model with no issues gives zero.
    return xbsettings.getIssues().size();
  }

  @Override
  protected void showDetails(XbSettings xbsettings) {
    IssuesPanel panel = new IssuesPanel(
        "<html>Some issues were encountered during the parse operation that may affect the integrity of the displayed model.<br>"
            + "The issues are grouped by category. Select a category in the combo to view the issues belong to that category. "
            + "See the description field for a brief explanation of the nature of the selected category.");

    // Wrapping the issues in a CategorizedList lets the panel offer them category by category, as
    // its introductory text tells the user.
    panel.setIssues(new CategorizedList(xbsettings.getIssues()));

    // The third argument makes the dialog modal, so the setVisible call below blocks until the
    // user closes it.
    JDialog dlg = new JDialog(controller.getApplication().getMainWindow(),
        "Issues", true);
    dlg.setContentPane(panel);
    dlg.setSize(500, 500);
    dlg.setLocationRelativeTo(controller.getApplication().getMainWindow());

    // Decoration has to come before setVisible, because a modal dialog's setVisible does not
    // return until the dialog is closed.
    DialogDecorator.decorate(dlg);
    dlg.setVisible(true);

  }

}
