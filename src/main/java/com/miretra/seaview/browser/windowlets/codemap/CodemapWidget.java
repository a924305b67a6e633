/*
 * Shows the code map as a layering canvas with item animation turned off and auto-collapse and
 * auto-expand turned on. The constructor binds keyboard shortcuts to collapse, delete, rename and
 * scroll actions. The rest of the class builds HTML labels for cells, moves the camera to an
 * element that is out of view, and decides what to select after a layering edit. It also turns
 * dropped cells into a group move that is recorded in the layering history. The host browser view
 * is passed on to the delete, rename and move actions.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.Tree;
import com.miretra.foundation.layering.edits.SelectionEdit;
import com.miretra.foundation.layering.runtime.RuntimeCell;
import com.miretra.foundation.layering.runtime.RuntimeModel;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.seaview.browser.windowlets.codemap.actions.ApplyExpansionAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.AutoStructureAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.ConfirmedRestructureAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.DeleteSelectedAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.DrillDownLayering;
import com.miretra.seaview.browser.windowlets.codemap.actions.GroupMoveAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.GroupSelectAction;
import com.miretra.seaview.browser.windowlets.codemap.keyactions.CollapseKeyAction;
import com.miretra.seaview.browser.windowlets.codemap.keyactions.DeleteKeyAction;
import com.miretra.seaview.browser.windowlets.codemap.keyactions.RenameKeyAction;
import com.miretra.seaview.browser.windowlets.codemap.keyactions.ScrollDownKeyAction;
import com.miretra.seaview.browser.windowlets.codemap.keyactions.ScrollLeftKeyAction;
import com.miretra.seaview.browser.windowlets.codemap.keyactions.ScrollRightKeyAction;
import com.miretra.seaview.browser.windowlets.codemap.keyactions.ScrollUpKeyAction;
import com.miretra.widgets.ConsiderableSettings;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.drag.Counter;
import com.miretra.widgets.layering.LayeringStyle;
import com.miretra.widgets.layering.canvas.CanvasItem;
import com.miretra.widgets.layering.canvas.CellItem;
import com.miretra.widgets.layering.canvas.GridSelection;
import com.miretra.widgets.layering.canvas.LayeringCanvas;
import com.miretra.widgets.layering.canvas.NodeItem;

import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class CodemapWidget extends LayeringCanvas {
   /**
    * Browser view given to the delete and rename key actions and to every GroupMoveAction created
    * in handleDrop.
    */
   final BrowserView host;
   /**
    * Read only by handleDrop: when it is set and selected, a drop that has no non-group cell under
    * it is refused.
    */
   ToggleAction collapseToggle;

   /**
    * Each shortcut is bound in two steps: the input map sends the key stroke to a string key, and
    * the action map sends that key to an action. Plain space and Ctrl+space go to two
    * CollapseKeyActions whose only difference is the modifier argument, 0 or CTRL_MODIFIER. Delete
    * and Backspace share a single DeleteKeyAction.
    */
   public CodemapWidget(BrowserView host, Grid grid, GridSelection gridselection, Counter druggingcounter, LayeringStyle options, boolean readOnly, ConsiderableSettings considerablesettings) {
      super(grid, gridselection, druggingcounter, options, readOnly, considerablesettings);
      this.items.setAnimated(false);
      this.items.autoCollapse = true;
      this.items.autoExpand = true;
      this.host = host;
      this.getInputMap().put(CollapseKeyAction.PLAIN_SPACE_KEY_STROKE, "CollapseUsingSpaceBar");
      this.getInputMap().put(CollapseKeyAction.SPACE_KEY_STROKE, "CollapseUsingSpaceBar_CTRL");
      this.getActionMap().put("CollapseUsingSpaceBar", new CollapseKeyAction(gridselection, this, 0));
      this.getActionMap().put("CollapseUsingSpaceBar_CTRL", new CollapseKeyAction(gridselection, this, CollapseKeyAction.CTRL_MODIFIER));
      this.getInputMap().put(DeleteKeyAction.DELETE_KEY_STROKE, "DelUsingDelete");
      this.getInputMap().put(DeleteKeyAction.BACKSPACE_KEY_STROKE, "DelUsingDelete");
      this.getActionMap().put("DelUsingDelete", new DeleteKeyAction(this, host));
      this.getInputMap().put(RenameKeyAction.RENAME_KEY_STROKE, "RenameUsingCtrlR");
      this.getActionMap().put("RenameUsingCtrlR", new RenameKeyAction(this, host));
      this.getInputMap().put(ScrollUpKeyAction.UP_KEY_STROKE, "ScrollUsingUP");
      this.getActionMap().put("ScrollUsingUP", new ScrollUpKeyAction(this));
      this.getInputMap().put(ScrollDownKeyAction.DOWN_KEY_STROKE, "ScrollUsingDown");
      this.getActionMap().put("ScrollUsingDown", new ScrollDownKeyAction(this));
      this.getInputMap().put(ScrollLeftKeyAction.LEFT_KEY_STROKE, "ScrollUsingLeft");
      this.getActionMap().put("ScrollUsingLeft", new ScrollLeftKeyAction(this));
      this.getInputMap().put(ScrollRightKeyAction.RIGHT_KEY_STROKE, "ScrollUsingRight");
      this.getActionMap().put("ScrollUsingRight", new ScrollRightKeyAction(this));
   }

   @Override
   public void resetView(boolean andvisibility) {
      this.validateView();
      this.getCamera().invalidateFullBounds();
      this.getCamera().invalidateLayout();
      this.getCamera().invalidatePaint();
      HeadwayLogger.debug("CodemapWidget1:getCamera().animateViewToCenterBounds(getLayer().getGlobalFullBounds(), false, 0);");
      this.getCamera().animateViewToCenterBounds(this.getLayer().getGlobalFullBounds(), false, 0);
      this.getCamera().setViewScale((double)1.0F);
   }

   @Override
   protected String getLabel(CanvasItem item) {
      String label = super.getLabel(item);

      try {
         if (label != null || item.getElement() == null || !(item.getElement() instanceof Cell)) {
            return label;
         }

         Cell cell = (Cell)item.getElement();
         // A cell backed by a tree node shows the node's full name, then its annotation, then
         // either a NEW marker or the old name if the node was moved or renamed. NEW is checked
         // first, so a new node never shows an old name.
         if (cell.getSource() instanceof Tree && cell.getSource().getNode() != null) {
            StringBuffer buffer = new StringBuffer();
            ViewNode node = cell.getSource().getNode();
            buffer.append(cell.getSource().getNode().getName(true).replace("<", "&lt;").replace(">", "&gt;"));
            if (node.hasAnnotation()) {
               buffer.append("<br>[" + node.getAnnotation().replace("<", "&lt;").replace(">", "&gt;") + "]");
            }

            if (node.isNew()) {
               buffer.append("<br>[THIS IS NEW]");
            } else if (node.isMoved(true) || node.isRenamed(true)) {
               buffer.append("<br>[WAS " + node.getOldName(true).replace("<", "&lt;").replace(">", "&gt;") + "]");
            }

            return "<html>" + buffer.toString();
         }

         // Group labels strip parentheses from the display name. For example, a Tangle group whose
         // display name is "(5)" is labelled "Tangle of 5".
         if (cell.isGroup() && cell.getKind().equals("Tangle")) {
            String str = cell.getDisplayName().replace("(", "").replace(")", "").replace("<", "&lt;").replace(">", "&gt;");
            return "<html>Tangle of " + str;
         }

         if (cell.isGroup() && (cell.getKind().equals("Cluster") || cell.getKind().equals("OrphanGroup") || cell.getKind().equals("Orphan"))) {
            String str = cell.getDisplayName().replace("(", "").replace(")", "").replace("<", "&lt;").replace(">", "&gt;");
            if (cell.getKind().equals("OrphanGroup")) {
               return "<html>Disconnected group of " + str + " items";
            } else if (cell.getKind().equals("Orphan")) {
               return "<html>Group of " + str + " disconnected items (orphans)";
            } else {
               // Only a Cluster that is not loose is called cohesive, with an extra note when it
               // contains a Tangle. A loose Cluster gets the same plain "Group of ... items"
               // wording as any other case.
               return cell.getKind().equals("Cluster") && !cell.isLoose(true) ? (cell.containsKind(true, "Tangle", false) ? "<html>Cohesive cluster of " + str + " items including some tangles" : "<html>Cohesive cluster of " + str + " items") : "<html>Group of " + str + " items";
            }
         }

         // Reached by non-group cells that have no tree node, and by groups of other kinds; these
         // show only their escaped display name.
         String str = cell.getDisplayName().replace("<", "&lt;").replace(">", "&gt;");
         return "<html>" + str;
      } catch (Exception e) {
         return label;
      }
   }

   @Override
   public void scrollToItem(boolean leading, LayeringElement element) {
      CanvasItem cellItem = null;
      if (element != null) {
         cellItem = (CanvasItem)this.items.getItem(element);
      }

      if (cellItem != null) {
         Rectangle2D targetRect = cellItem.bounds;
         if (targetRect == null && cellItem instanceof NodeItem) {
            NodeItem item = (NodeItem)cellItem;
            targetRect = new Rectangle((int)item.getNode().getLocation().x, (int)item.getNode().getLocation().y, 10, 10);
         }

         if (targetRect != null) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final Rectangle2D targetRectLocal = targetRect.getBounds2D();
            Rectangle visiblePart = this.getVisibleRect();
            // viewToLocal converts the target into camera-local coordinates so it can be compared
            // with getVisibleRect.
            Rectangle2D visiblePart2 = this.getCamera().viewToLocal(new PBounds(targetRectLocal));
            if (!visiblePart.contains(visiblePart2)) {
               Runnable doSelect = new Runnable() {
                  public void run() {
                     CodemapWidget.this.validateView();
                     HeadwayLogger.debug("CodemapWidget2:getCamera().animateViewToCenterBounds(targetRect, false...");
                     CodemapWidget.this.getCamera().animateViewToCenterBounds(targetRectLocal, false, LayeringCanvas.ANIMATION_DURATION);
                  }
               };
               SwingUtilities.invokeLater(doSelect);
            }
         }

      }
   }

   @Override
   protected void ignoreUpdate() {
   }

   @Override
   protected LayeringElement selectItems(LayeringEdit operation, List selectedItems) {
      ArrayList attachments = operation.getAttachments();
      Object toselect = new ArrayList();
      if (attachments.size() > 0) {
         Iterator iterator = attachments.iterator();

         while(iterator.hasNext()) {
            ViewNode node = (ViewNode)iterator.next();
            if (node != null) {
               RuntimeCell elt = ((RuntimeModel)this.getLayeringModel()).findCell(node);
               if (elt != null) {
                  ((List)toselect).add(elt);
               }
            }
         }
      }

      if (operation instanceof SelectionEdit) {
         this.setSelection(new ArrayList(), true);
         if (((List)toselect).size() > 0) {
            this.setSelection((List)toselect, true);
         } else {
            // selectedItems.get(0) is read without checking the size, so callers must pass either
            // null or a non-empty list.
            if (selectedItems != null && selectedItems.get(0) instanceof Cell) {
               ((List)toselect).add((RuntimeCell)selectedItems.get(0));
            }

            this.setSelection((List)toselect, true);
         }

         this.grabFocus();
      } else if (operation instanceof ApplyExpansionAction || operation instanceof GroupSelectAction || operation instanceof DrillDownLayering) {
         if (operation instanceof ApplyExpansionAction && selectedItems != null && selectedItems.get(0) instanceof Cell) {
            ((List)toselect).add((RuntimeCell)selectedItems.get(0));
         }

         if (operation.canApply()) {
            this.setSelection((List)toselect, true);
         }

         this.grabFocus();
      } else if (!operation.canApply()) {
         // This branch puts the previously selected cell into toselect but never calls
         // setSelection. For edit types other than the three checked below, that cell is still
         // returned.
         if (selectedItems != null && selectedItems.get(0) instanceof Cell) {
            ((List)toselect).add((RuntimeCell)selectedItems.get(0));
         }

         this.grabFocus();
         if (operation instanceof ConfirmedRestructureAction || operation instanceof AutoStructureAction) {
            return null;
         }

         if (operation instanceof DeleteSelectedAction) {
            return null;
         }
      } else if (toselect != null) {
         this.setSelection((List)toselect, true);
         this.grabFocus();
      }

      if (((List)toselect).size() > 0) {
         return (LayeringElement)((List)toselect).get(0);
      } else {
         return null;
      }
   }

   @Override
   public Cell[] getSelectedElements() {
      List selected = this.items.getSelectedItems(true, true);
      if (selected != null && selected.size() > 0) {
         // keep only the items that stand for cells
         Iterator iterator = selected.iterator();

         while(iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof CellItem)) {
               iterator.remove();
            }
         }

         if (selected.size() > 0) {
            Cell[] toreturn = new Cell[selected.size()];
            int i = 0;

            while(i < toreturn.length) {
               toreturn[i] = ((CellItem)selected.get(i)).getCell();
               ++i;
            }

            return toreturn;
         }
      }

      return null;
   }

   @Override
   protected boolean handleDrop(Point p, Cell[] cells, Model model, boolean added) throws Exception {
      CanvasItem toitem = this.items.getItemAt(p.x, p.y);
      CellItem toselectionitem = null;
      if (toitem instanceof CellItem) {
         toselectionitem = (CellItem)toitem;
      }

      Cell[] validcellsitem = cells;
      Cell tocell = null;
      if (toselectionitem != null) {
         // climb out of group cells to the nearest enclosing real cell
         Cell cell;
         // Climbs parents while the cell is a group. For example, a drop onto a Tangle group
         // inside a Cluster group inside a real cell P climbs two levels and targets P. If every
         // ancestor is a group, the target is null.
         for(cell = toselectionitem.getCell(); cell != null && cell.isGroup(); cell = cell.getParent()) {
         }

         tocell = cell;
      }

      if (this.collapseToggle != null && this.collapseToggle.isSelected() && tocell == null) {
         return false;
      } else if (validcellsitem != null) {
         GroupMoveAction move;
         if (tocell != null) {
            if (!this.canDropOn(validcellsitem, tocell)) {
               return false;
            }

            move = new GroupMoveAction(this.host, validcellsitem, tocell);
         } else {
            move = new GroupMoveAction(this.host, validcellsitem, (Cell)null);
         }

         if (move.moveNodes(true)) {
            move.getLayering().getHistory().record(move);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Refuses the target if any dragged cell is the target itself or already has the target as its
    * direct parent. The check compares by identity and looks at the direct parent only, not at
    * deeper ancestors.
    */
   private boolean canDropOn(Cell[] cells, Cell tocell) {
      int i = 0;

      while(i < cells.length) {
         if (cells[i] == tocell) {
            return false;
         }

         ++i;
      }

      i = 0;

      while(i < cells.length) {
         if (cells[i].getParent() == tocell) {
            return false;
         }

         ++i;
      }

      return true;
   }
}
