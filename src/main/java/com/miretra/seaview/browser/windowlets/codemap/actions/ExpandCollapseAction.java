/*
 * Handles the space-key expand action on the code map. With no modifier it toggles the first
 * selected container, and with nothing selected it falls back to expanding every collapsed
 * container. With ctrl it expands every collapsed container. Afterwards, focus is handed back to
 * the layering widget through the event queue.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.widgets.layering.actions.DiagramItem;
import com.miretra.widgets.layering.actions.LayeringActionDefinition;
import com.miretra.widgets.layering.actions.LayeringWidget;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ExpandCollapseAction extends CodeMapAction {
  /**
   * Ctrl+Space; its modifier mask equals the CTRL_DOWN_MASK case in actionPerformed.
   */
  public static final KeyStroke EXPAND_ALL_KEY =
      KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK);
  /**
   * Plain Space; its modifier of 0 equals the case 0 branch in actionPerformed.
   */
  public static final KeyStroke EXPAND_SELECTED_KEY =
      KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);

  // key modifier: none expands the selection, ctrl expands all
  private int mode = 0;

  public ExpandCollapseAction(LayeringActionDefinition definition, LayeringWidget layering, int mode) {
    super(definition, layering);
    // Any mode other than 0 or CTRL_DOWN_MASK matches no case, so the action then only refocuses
    // the widget.
    this.mode = mode;

    setEnabled(true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    switch (mode) {
      case 0:
        expandSelected(e);
        break;
      case KeyEvent.CTRL_DOWN_MASK:
        expandAll(e);
        break;
    }

    // put focus back on the grid
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // This runnable is posted after any toggles queued by expandAll, so the focus request runs
        // once those have been applied.
        layering.requestFocus();
      }
    });
  }

  private void expandSelected(ActionEvent e) {
    List items = layering.diagramModel.getSelection();
    // A missing or empty selection falls back to expanding all, while a non-empty selection with
    // no expandHandler does nothing.
    if (items == null || items.size() <= 0 || expandHandler == null) {
      if (items == null || items.size() < 1) {
        expandAll(e);
      }

      return;
    }

    // Only the first selected item is used; items that are not LayeredObjects or not containers
    // are ignored.
    if (items.get(0) instanceof LayeredObject) {

      DiagramItem item = layering.diagramModel.getItem((LayeredObject) items.get(0));

      if (item instanceof com.miretra.widgets.layering.actions.DiagramContainer) {
        final com.miretra.widgets.layering.actions.DiagramContainer container =
            (com.miretra.widgets.layering.actions.DiagramContainer) item;

        expandHandler.toggle(container, false);
      }
    }
  }

  private void expandAll(ActionEvent e) {
    // Each toggle is posted to the event queue rather than run here, so all toggles happen after
    // this loop over the cells has finished.
    for (Cell cell : layering.getLayeringModel().getCells(true, true)) {
      if (cell.isCollapsed()) {
        DiagramItem item = layering.diagramModel.getItem(cell);

        if (item instanceof com.miretra.widgets.layering.actions.DiagramContainer) {
          final com.miretra.widgets.layering.actions.DiagramContainer container =
              (com.miretra.widgets.layering.actions.DiagramContainer) item;

          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              expandHandler.toggle(container, false);

            }
          });
        }

      }
    }
  }
}
