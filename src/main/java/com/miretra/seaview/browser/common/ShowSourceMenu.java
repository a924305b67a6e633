/*
 * Adds a single "Show source" item to popup menus. It does so only when a source viewer is
 * registered, the source locator yields at least one tagged node, and the first of those nodes is
 * an entity.
 */
package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.source.SourceLocator;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.widgets.actions.ContextAction;
import com.miretra.widgets.popup.PopupContributor;
import com.miretra.widgets.popup.PopupEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Allows users to "show source".
 * 
 * @see PopupMenuBuilder
 */
public class ShowSourceMenu implements PopupContributor {

  private BrowserController ctrl;
  private SourceLocator s;

  public ShowSourceMenu(RegionalController ctrl, SourceLocator s) {
    this.s = s;
    this.ctrl = ctrl.getController();
  }


  @Override
  public void populate(JPopupMenu popupMenu, PopupEvent event) {
    
    // A "src_viewer" viewer must be registered, or the menu gets nothing.
    if (ctrl.getViewerRegistry() != null && ctrl.getViewerRegistry().getViewer("src_viewer") != null) {   
      TagSet ts = new TagSet(ctrl.getModel());
      ts.addFromSource(s);
      if (ts.hasNode() && ts.firstNode().isEntity()) {

        ContextAction a = ctrl.getApplication().getActionFactory().create(
            "Show source", ctrl.getPerspective().getLanguage().getSourceIconName());
        // The item is added only when the registry has a button group. Without one, the action is
        // created but not added.
        if (ctrl.getViewerRegistry() != null && ctrl.getViewerRegistry().getGroup() != null) {
          a.setGroup(ctrl.getViewerRegistry().getGroup());
          // JPopupMenu.add(Action) does not add actions to button groups
          JMenuItem mi = new JMenuItem(a);
          ctrl.getViewerRegistry().getGroup().add(mi);
          popupMenu.add(mi);
          // Selecting the new item makes it the chosen entry of its button group.
          mi.setSelected(true);
          
        }
      }
    }
  }
}
