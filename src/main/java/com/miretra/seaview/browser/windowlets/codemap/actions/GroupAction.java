/*
 * Reuses DeleteSelectedAction but overrides createDeleteTask to return a group restructuring of
 * the nodes under the project configuration's default grouping, and reports itself as reversible.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.restructuring.MoveRestructuring;
import com.miretra.foundation.restructuring.Restructurings;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.Collection;
import java.util.List;

/**
 * Groups the selected nodes.
 */
public class GroupAction extends DeleteSelectedAction {

  GroupAction(BrowserView browser, Collection items) {
    super(browser, items);
  }

  @Override
  protected MoveRestructuring createDeleteTask(List nodes) {
    return Restructurings.group(nodes, browser.getPane().getProject()
        .getConfiguration().getGrouping().getDefault());
  }

  @Override
  public boolean isReversible() {
    return true;
  }

}
