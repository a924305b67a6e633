/*
 * Shows a codemap diagram as a Swing layering widget and turns user gestures on it into
 * restructuring commands. The constructor makes the diagram model non-animated with
 * multi-selection, and binds keys to expand/collapse and scroll actions, plus delete and rename
 * actions when hasSquarePixel is true. buildTooltip writes HTML text for the cell under the
 * pointer. handleCommand runs after layering events: it maps the event's view nodes to layout
 * cells, reselects them and takes focus. dropItems picks the nearest non-group cell under the drop
 * point, checks it with isValidDropTarget, and runs a MoveCommand on the structure's command
 * stack.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.NodeContent;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.RuntimeLayeringEvent;
import com.miretra.foundation.levelizing.LevelizedStructureMap.GeneratedMapNode;
import com.miretra.foundation.levelizing.undo.AddCommand;
import com.miretra.foundation.levelizing.undo.DeleteCommand;
import com.miretra.foundation.levelizing.undo.InsertCommand;
import com.miretra.foundation.levelizing.undo.MoveCommand;
import com.miretra.foundation.levelizing.undo.RemoveCommand;
import com.miretra.foundation.levelizing.undo.RenameCommand;
import com.miretra.foundation.levelizing.undo.SplitCommand;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.restructuring.plan.Restructurer;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.codemap.actions.DeleteAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.ExpandCollapseAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.RenameAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.ScrollDownAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.ScrollLeftAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.ScrollRightAction;
import com.miretra.seaview.browser.windowlets.codemap.actions.ScrollUpAction;
import com.miretra.widgets.ColorPicker;
import com.miretra.widgets.actions.ActionMenuButton;
import com.miretra.widgets.layering.DeletionHandler;
import com.miretra.widgets.layering.actions.CellRenderObject;
import com.miretra.widgets.layering.actions.DiagramFactory;
import com.miretra.widgets.layering.actions.LayeringWidget;
import com.miretra.widgets.layering.actions.RenderObject;
import com.miretra.widgets.popup.PopupMenuBuilder;
import com.brivimex.api.edit.InplaceEditHandler;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * A swing component for displaying a simplified architecture diagram
 */
public class CodemapGraphWidget extends LayeringWidget {

    /**
     * Used as the parent window for the drop warning dialog and handed to the delete and rename
     * actions; restructurer goes to those actions and to every MoveCommand built in dropItems.
     */
    final RegionalController regionalController;
    final Restructurer restructurer;

    /**
     * When this toggle exists and is selected, dropItems refuses any drop that does not land on a
     * cell with a non-group ancestor.
     */
    ActionMenuButton selectionToggle;

    public CodemapGraphWidget(RegionalController regionalController,
                              Grid gridModel, DiagramFactory diagramFactory,
                              PopupMenuBuilder lb, DeletionHandler deletionHandler, boolean reorderNVs, ColorPicker colorPicker, boolean hasSquarePixel, Restructurer restructurer, InplaceEditHandler inplaceEditHandler) {
        // The layering style comes from the session settings reached through regionalController,
        // so the controller chain is read before the null check below.
        super(gridModel, diagramFactory, lb, deletionHandler, reorderNVs, colorPicker, regionalController.getController().getSession().getSettings().getLayeringStyle());
        this.restructurer = restructurer;
        diagramModel.setAnimated(false);
        diagramModel.maintainSelectionMode = true;
        diagramModel.multiSelection = true;

        this.regionalController = regionalController;

        if (regionalController != null) {

            // Space and Ctrl+Space run the same ExpandCollapseAction class; they differ only in
            // the modifier mask given to it, 0 or CTRL_DOWN_MASK.
            getInputMap().put(ExpandCollapseAction.SPACE_KEY, "CollapseUsingSpaceBar");
            getInputMap().put(ExpandCollapseAction.CTRL_SPACE_KEY, "CollapseUsingSpaceBar_CTRL");

            getActionMap().put("CollapseUsingSpaceBar", new ExpandCollapseAction(diagramFactory, this, 0));
            getActionMap().put("CollapseUsingSpaceBar_CTRL", new ExpandCollapseAction(diagramFactory, this, InputEvent.CTRL_DOWN_MASK));

            if (hasSquarePixel) {
                // Two delete keys share one action name, so both fire the same DeleteAction;
                // deleting and Ctrl+R renaming are only bound when hasSquarePixel is true.
                getInputMap().put(DeleteAction.DELETE_KEY, "DelUsingDelete");
                getInputMap().put(DeleteAction.DELETE_KEY_ALT, "DelUsingDelete");
                getActionMap().put("DelUsingDelete", new DeleteAction(this, regionalController, restructurer));

                getInputMap().put(RenameAction.CTRL_R_KEY, "RenameUsingCtrlR");
                getActionMap().put("RenameUsingCtrlR", new RenameAction(this, regionalController, restructurer, inplaceEditHandler));
            }

            // Each arrow key is bound to its own scroll action, and each action is given this
            // widget to scroll.
            getInputMap().put(ScrollUpAction.UP_KEY, "ScrollUsingUP");
            getActionMap().put("ScrollUsingUP", new ScrollUpAction(this));

            getInputMap().put(ScrollDownAction.DOWN_KEY, "ScrollUsingDown");
            getActionMap().put("ScrollUsingDown", new ScrollDownAction(this));

            getInputMap().put(ScrollLeftAction.LEFT_KEY, "ScrollUsingLeft");
            getActionMap().put("ScrollUsingLeft", new ScrollLeftAction(this));

            getInputMap().put(ScrollRightAction.RIGHT_KEY, "ScrollUsingRight");
            getActionMap().put("ScrollUsingRight", new ScrollRightAction(this));
        }
    }


    @Override
    public void centerView(boolean animate) {
        // Waits for any pending layout first, so the layer bounds used for centering below reflect
        // the current diagram.
        waitForLayout();

        getCamera().invalidateFullBounds();
        getCamera().invalidateLayout();
        getCamera().invalidatePaint();

        HeadwayLogger.trace("CodemapWidget1:getCamera().animateViewToCenterBounds(getLayer().getGlobalFullBounds(), false, 0);");
        // Centers on the layer's full bounds with zero duration and then sets the view scale to 1.
        getCamera().animateViewToCenterBounds(getLayer().getGlobalFullBounds(), false, 0);
        getCamera().setViewScale(1);

    }


    /**
     * Build tooltip for CodemapGraphWidget.
     */
    @Override
    protected String buildTooltip(RenderObject ro) {
        Object tip = null;
        try {
            // Every branch escapes < and > as entities because the text is shown as HTML; a node
            // named List<T> shows as List&lt;T&gt;.
            if (tip == null && ro.getUserObject() != null && ro.getUserObject() instanceof Cell) {
                Cell cell = (Cell) ro.getUserObject();
                if (cell.getContent() instanceof NodeContent && cell.getContent().getNode() != null) {
                    ViewNode viewNode = cell.getContent().getNode();
                    StringBuffer tipb = new StringBuffer();
                    tipb.append(cell.getContent().getNode().getDisplayName(true).replace("<", "&lt;").replace(">", "&gt;"));
                    if (viewNode.hasAlias()) {
                        tipb.append("<br>[");
                        tipb.append((viewNode.getAlias()).replace("<", "&lt;").replace(">", "&gt;"));
                        tipb.append("]");
                    }
                    // A new node gets a plain marker; otherwise a node that was moved or renamed
                    // shows its original name, for example a node that was in a.B shows "[WAS
                    // a.B]" on a second line.
                    if (viewNode.isNew()) tipb.append("<br>[THIS IS NEW]");
                    else if (viewNode.isMoved(true) || viewNode.isRenamed(true)) {
                        tipb.append("<br>[WAS ");
                        tipb.append((viewNode.getOriginalName(true)).replace("<", "&lt;").replace(">", "&gt;"));
                        tipb.append("]");
                    }
                    tip = tipb.toString();
                    return "<html>" + MSModule.formatForDisplay((String) tip, AppFactory.getInstance().getOptions().getDisplayFormat());
                } else if (cell.isGroup() && cell.getGroupType().equals("Tangle")) {
                    tip = cell.getName().replace("(", "").replace(")", "").replace("<", "&lt;").replace(">", "&gt;");
                    return "<html>Tangle of " + tip;
                } else if (cell.isGroup() && (cell.getGroupType().equals("Cluster") || cell.getGroupType().equals("OrphanGroup") || cell.getGroupType().equals("Orphan"))) {
                    tip = cell.getName().replace("(", "").replace(")", "").replace("<", "&lt;").replace(">", "&gt;");
                    if (cell.getGroupType().equals("OrphanGroup"))
                        return "<html>Disconnected group of " + tip + " items";
                    else if (cell.getGroupType().equals("Orphan"))
                        return "<html>Group of " + tip + " disconnected items (orphans)";
                    else if (cell.getGroupType().equals("Cluster") && !cell.isSplit(true)) {
                        if (cell.containsGroupType(true, "Tangle", false))
                            return "<html>Cohesive cluster of " + tip + " items including some tangles";
                        else
                            return "<html>Cohesive cluster of " + tip + " items";
                    } else
                        return "<html>Group of " + tip + " items";
                } else {
                    tip = cell.getName().replace("<", "&lt;").replace(">", "&gt;");
                    return "<html>" + MSModule.formatForDisplay((String) tip, AppFactory.getInstance().getOptions().getDisplayFormat());
                }
            }
        } catch (Exception ignored) {
        }
        // Reached for objects that are not cells and whenever an exception was swallowed above.
        return super.buildTooltip(ro);
    }


    /**
     * Registers no default key actions; the constructor registers its own.
     */
    @Override
    protected void registerKeyActions() {
    }


    @Override
    protected LayeredObject handleCommand(LayeringEvent e, List list) {
        // The event's view nodes are looked up in the layering model, which is cast to
        // RuntimeLayering, so the widget must hold that kind of model; null nodes and nodes
        // without a layout cell are skipped.
        ArrayList nodes = e.getNodes();
        List idObjects = new ArrayList();

        if (nodes.size() > 0) {
            for (ViewNode ao : (ArrayList<ViewNode>) nodes) {
                if (ao != null) {
                    LayoutCell layoutCell = ((RuntimeLayering) getLayeringModel()).lookupNode(ao);
                    if (layoutCell != null) {
                        idObjects.add(layoutCell);
                    }
                }
            }
        }

        // For runtime layering events the selection is first cleared, then set to the mapped
        // cells; if none were found, the first entry of list is used when it is a Cell.
        if (e instanceof RuntimeLayeringEvent) {
            selectList(new ArrayList(), true, true, true); //clearing the original selection
            if (idObjects.size() > 0)
                selectList(idObjects, true, true, true);
            else {
                // Element 0 is read whenever list is non-null, so a non-null list must not be
                // empty.
                if (list != null && list.get(0) instanceof Cell) {
                    idObjects.add((LayoutCell) list.get(0));
                }
                selectList(idObjects, true, true, true);
            }
            grabFocus();
        } else if (e instanceof AddCommand || e instanceof InsertCommand || e instanceof SplitCommand) {
            if (e instanceof AddCommand && list != null && list.get(0) instanceof Cell) {
                idObjects.add((LayoutCell) list.get(0));
            }
            if (e.isApplied())
                selectList(idObjects, true, false, true);
            grabFocus();
        } else if (!e.isApplied()) {

            if (list != null && list.get(0) instanceof Cell) {
                idObjects.add((LayoutCell) list.get(0));
            }

            // focus is not grabbed automatically here, so it is grabbed manually
            grabFocus();

            if (e instanceof RemoveCommand || e instanceof DeleteCommand) {
                return null;
            } else if (e instanceof RenameCommand) {
                return null;
            }
        } else if (idObjects != null) {
            selectList(idObjects, true, true, true);
            grabFocus();
        }

        // The first collected cell is returned as the object the command acted on, or null when
        // nothing was found.
        if (idObjects.size() > 0)
            return ((LayeredObject) idObjects.get(0));
        else
            return null;
    }


    @Override
    public Cell[] getSelectedElements() {

        // Entries that are not CellRenderObjects are removed from the returned list in place, so
        // only cells are converted.
        List selectedElements = diagramModel.getSelection(true, true);

        if (selectedElements != null && selectedElements.size() > 0) {

            Iterator it = selectedElements.iterator();
            while (it.hasNext()) {
                if (!(it.next() instanceof CellRenderObject)) {
                    it.remove();
                }
            }

            if (selectedElements.size() > 0) {
                Cell[] cells = new Cell[selectedElements.size()];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = ((CellRenderObject) selectedElements.get(i)).getCell();
                }
                return cells;
            }

        }
        // Returns null, not an empty array, when nothing or only non-cell objects are selected.
        return null;
    }

    @Override
    protected boolean dropItems(Point loc, Cell[] items, LayeringModel sourceModel, boolean copyMode) {

        RenderObject actionObject = diagramModel.getObjectAt(loc.x, loc.y);

        CellRenderObject cRO = null;
        if (actionObject instanceof CellRenderObject) {
            cRO = (CellRenderObject) actionObject;
        }

        Cell[] cells = items;
        Cell targetNode = null;
        if (cRO != null) {
            Cell node;
            // Climbs from the cell under the pointer through its group ancestors to the first
            // non-group cell; a drop on a tangle inside container P targets P, and if every
            // ancestor is a group the target stays null.
            for (node = cRO.getCell(); node != null && node.isGroup(); node = node.getParent())
                ;
            targetNode = node;
        }

        if (selectionToggle != null && selectionToggle.isSelected() && targetNode == null) {
            return false;
        }

        if (items != null) {

            MoveCommand move = null;

            if (targetNode != null) {

                // A refused target makes the whole drop fail before any command is built.
                if (!isValidDropTarget(cells, targetNode))
                    return false;

                move = new MoveCommand(restructurer, (GeneratedMapNode) getLayeringModel(), cells, targetNode);

            } else {
                // With no target cell, the move command is given null as its target.
                move = new MoveCommand(restructurer, (GeneratedMapNode) getLayeringModel(), cells, null);
            }

            // do the move, and handle any error
            String errort = move.validate(true);
            if (errort != null) {
                HeadwayLogger.warning(errort);
                if (errort.startsWith("Target already has a child")) {
                    JOptionPane.showMessageDialog(regionalController.getController().getWindowHost().getMainWindow(), errort, "Warning", JOptionPane.WARNING_MESSAGE);
                }
            } else {

                // Executed through the structure's command stack rather than directly; a message
                // returned by execute is logged as a warning.
                String str = move.getStructure().getCommandStack().execute(move);
                if (str != null) {
                    HeadwayLogger.warning(str);
                }
            }

            // Reports the drop as handled whenever items is non-null, even when validation failed.
            return true;
        }

        return false;
    }

    /**
     * Uses reference equality, and one offending cell is enough to reject the drop; moving A
     * (parent P) and B (parent Q) onto P is refused because A is already in P.
     */
    private boolean isValidDropTarget(Cell[] cellsToMove, Cell possibleNewParent) {

        // dropping onto one of the moved cells, return false
        for (int i = 0; i < cellsToMove.length; i++) {
            if (cellsToMove[i] == possibleNewParent)
                return false;
        }

        // already in that group, no need to move, return false.
        for (int i = 0; i < cellsToMove.length; i++) {
            if (cellsToMove[i].getParent() == possibleNewParent)
                return false;
        }

        return true;

    }

}
