/*
 * Moves a set of selected cells to one target as a single restructuring, reusing MoveOperation
 * with the first cell as the moved cell. moveNodes gathers the nodes, expanding container cells
 * into their nested bound nodes, and rejects any selection holding an ancestor and its descendant.
 * It then asks each node whether it may move to the target, and either stops for a check-only call
 * or submits one move or group move to the application's restructuring manager. User-facing errors
 * are shown in dialogs queued with invokeLater.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Row;
import com.miretra.foundation.layering.operations.MoveOperation;
import com.miretra.foundation.restructuring.RestructuringAction;
import com.miretra.foundation.restructuring.RestructuringFactory;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GroupMoveAction extends MoveOperation {

    private final BrowserView browserView;

    /**
     * The whole selection; only cells[0] reaches the superclass, while moveNodes reads all of
     * them.
     */
    private final Cell[] cells;





    /**
     * cells must be non-empty, since its first cell is passed to the superclass as the moved
     * cell.
     */
    public GroupMoveAction(BrowserView browserView, Cell[] cells, Cell target) {

        super(cells[0], target, null);

        this.browserView = browserView;

        this.cells = cells;

    }





    @Override
    public boolean isGroupOperation() {

        return true;

    }





    @Override
    public void execute() {

        // The boolean result of moveNodes is ignored here.
        moveNodes(false);

    }





    @Override
    public boolean requiresConfirmation() {

        return false;

    }





    /**
     * Returns true for a passing check-only call and after the action is handed to the manager,
     * whether the manager accepts or refuses it; returns false for an empty node list, an ancestor
     * pair, a refused check or an exception.
     */
    public boolean moveNodes(boolean checkOnly) {

        ArrayList nodes = new ArrayList();

        // Container cells contribute their nested bound nodes through collectNodes; other cells
        // contribute their own bound node, and contains keeps each node once in first-seen order.
        for (int i = 0; i < this.cells.length; i++) {

            if (this.cells[i].isContainer()) {

                collectNodes(this.cells[i], nodes);

                continue;

            }

            if (!nodes.contains(this.cells[i].getBinding().getNode())) {

                nodes.add(this.cells[i].getBinding().getNode());

            }

        }

        // Example: if node A and its child B are both collected, A.isAncestorOf(B) is true, so
        // this dialog is shown and nothing moves.
        if (!hasNoAncestorPairs(nodes)) {

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {

                    JOptionPane.showMessageDialog(GroupMoveAction.this.browserView.getApplication().getMainWindow().getFrame(), "You cannot group move nodes on the same branch.\nOne selected node cannot be an ancestor or descendant of another.", "Group move", JOptionPane.ERROR_MESSAGE);

                }

            });

            return false;

        }

        if (nodes.size() > 0) {

            ViewNode target;

            ViewNode firstNode = (ViewNode) nodes.get(0);

            // With no target cell, the nodes move to the root of the first node's owner model.
            if (super.targetCell == null) {

                target = firstNode.getOwnerModel().getRoot();

            } else {

                target = super.targetCell.getBinding().getNode();

            }

            String refusal = null;

            int index = 0;

            // Stops at the first node whose checkMove returns a non-null refusal; later nodes are
            // not checked.
            while (index < nodes.size() && refusal == null) {

                refusal = ((ViewNode) nodes.get(index)).checkMove(target, null);

                index++;

            }

            if (refusal == null) {

                if (checkOnly) {

                    return true;

                }

                try {

                    RestructuringAction action;

                    // A single collected node, even from several cells bound to the same node,
                    // uses a plain move.
                    if (nodes.size() == 1) {

                        action = RestructuringFactory.createMove(firstNode, target);

                    } else {

                        action = RestructuringFactory.createGroupMove(nodes, target);

                    }

                    String error;

                    if ((error = this.browserView.getApplication().getRestructuringManager().apply(action)) != null) {

                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {

                                JOptionPane.showMessageDialog(GroupMoveAction.this.browserView.getApplication().getMainWindow().getFrame(), error, "Move", JOptionPane.ERROR_MESSAGE);

                            }

                        });

                        return true;

                    }

                    // After success the attachments receive the action's subject and every node
                    // bound to a cell of the codemap layering model; cells without a node are
                    // skipped.
                    getAttachments().add(action.getSubject());

                    Iterator iterator = this.browserView.getApplication().getCodemap().getLayering().getModel().collectCells(true, true).iterator();

                    while (iterator.hasNext()) {

                        Cell cell = (Cell) iterator.next();

                        if (cell.getBinding().getNode() == null) {

                            continue;

                        }

                        getAttachments().add(cell.getBinding().getNode());

                    }

                    return true;

                } catch (Exception e) {

                    HeadwayLogger.severe(" " + e);

                    HeadwayLogger.logStackTrace(e);

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {

                            JOptionPane.showMessageDialog(GroupMoveAction.this.browserView.getApplication().getMainWindow().getFrame(), e.getMessage(), "Move", JOptionPane.ERROR_MESSAGE);

                        }

                    });

                    return false;

                }

            }

            // An empty refusal ends the move without a dialog; any other text is shown to the
            // user.
            if (!refusal.equals("")) {

                // refusal is reassigned in the loop above, so it is not effectively final and the
                // anonymous Runnable needs this final copy.
                final String message = refusal;

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {

                        JOptionPane.showMessageDialog(GroupMoveAction.this.browserView.getApplication().getMainWindow().getFrame(), message, "Move", JOptionPane.ERROR_MESSAGE);

                    }

                });

            }

            return false;

        }

        return false;

    }





    /**
     * Compares every ordered pair, skipping a node against itself, so an ancestor is found in
     * whichever order the two nodes were collected; an empty or one-element list returns true.
     */
    private boolean hasNoAncestorPairs(ArrayList nodes) {

        for (int i = 0; i < nodes.size(); i++) {

            for (int j = 0; j < nodes.size(); j++) {

                if (nodes.get(i) == nodes.get(j) || !((ViewNode) nodes.get(i)).isAncestorOf((ViewNode) nodes.get(j))) {

                    continue;

                }

                return false;

            }

        }

        return true;

    }





    /**
     * Walks the cell's grid row by row: a child with a bound node is added once and not descended
     * into, and only unbound container children are searched recursively; a cell without a grid
     * adds nothing.
     */
    static void collectNodes(Cell cell, List list) {

        if (cell.hasGrid()) {

            Grid grid = cell.getGrid();

            for (int i = 0; i < grid.getRowCount(); i++) {

                Row row = grid.getRow(i);

                for (int j = 0; j < row.getCellCount(); j++) {

                    Cell child = row.getCell(j);

                    if (child.getBinding() != null && child.getBinding().getNode() != null) {

                        if (!list.contains(child.getBinding().getNode())) {

                            list.add(child.getBinding().getNode());

                        }

                    } else if (child.isContainer()) {

                        collectNodes(child, list);

                    }

                }

            }

        }

    }

}
