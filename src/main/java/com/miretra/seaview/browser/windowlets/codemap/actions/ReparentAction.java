/*
 * Reuses DeleteSelectedAction but overrides createDeleteTask to return a reparent restructuring of
 * the nodes, and keeps the browser's pane captured at construction.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.restructuring.MoveRestructuring;
import com.miretra.foundation.restructuring.Restructurings;
import com.miretra.seaview.browser.BrowserPane;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.Collection;
import java.util.List;

/**
 * Reparents the selected nodes.
 */
public class ReparentAction extends DeleteSelectedAction {

  BrowserPane pane;

  public ReparentAction(BrowserView browser, Collection items) {
    super(browser, items);

    pane = browser.getPane();
  }

  @Override
  protected MoveRestructuring createDeleteTask(List nodes) {
    return Restructurings.reparent(nodes);
  }

}
