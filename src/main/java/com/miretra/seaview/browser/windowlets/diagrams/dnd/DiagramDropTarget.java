package com.miretra.seaview.browser.windowlets.diagrams.dnd;

import com.miretra.foundation.layering.Architecture;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringContainer;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.AddCellEdit;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.logging.HeadwayLogger;
import com.miretra.widgets.layering.dnd.DiagramTransferData;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DiagramDropTarget implements DropTargetListener {

    /**
     * Set by ctor; the Component upon which we'll be listening for drag and drop.
     */

    protected WidgetTable table = null;

    // the main dropTarget of this adapter:
    protected DropTarget dropTarget = null;

    // this flag is set for the duration of one drag:
    protected boolean canDrop = false;

    // store this for the duration of one drag:
    protected DataFlavor flavor = null;

    // Needed to make new layout cells.
    protected final Architecture layering;

    /**
     * Only consulted when telling the user about a locked target diagram.
     */
    final boolean readOnly;

    /**
     * Standard constructor.
     *
     * @param d - diagram WidgetTable
     * @param p - the architecture
     */
    public DiagramDropTarget(WidgetTable d, Architecture p, boolean readOnly) {

        this.readOnly = readOnly;

        table = d;
        layering = p;

        // we pass true for boolean active
        dropTarget = new DropTarget(d, DnDConstants.ACTION_MOVE, this, true);

    } // ctor


    /**
     * Looks for a usable data flavor and accepts the drag if one is found.
     */
    @Override
    public void dragEnter(DropTargetDragEvent event) {
        // Must run first: it sets canDrop and flavor, which acceptIfDroppable and drop rely on.
        findDataFlavor(event);
        acceptIfDroppable(event);
    }

    @Override
    public void dragExit(DropTargetEvent event) {
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
        // A 1x1 rectangle at the pointer makes the table scroll while dragging near its edge.
        Rectangle r =
                new Rectangle(event.getLocation().x, event.getLocation().y, 1, 1);
        table.scrollRectToVisible(r);
        acceptIfDroppable(event);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event) {
        acceptIfDroppable(event);
    }

    /**
     * We call acceptDrop with getDropAction (getDropAction())...
     */
    @Override
    public void drop(DropTargetDropEvent event) {

        if ((event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
            // The drop is accepted before the transfer data is read, as AWT expects.
            event.acceptDrop(event.getDropAction());

            Transferable transferable = event.getTransferable();

            try {
                // Uses the flavor found in the last dragEnter of this drag.
                Object transfer = transferable.getTransferData(flavor);
                // Any other payload ends the drop as successful, with nothing changed.
                if (!(transfer instanceof DiagramTransferData)) {
                    // nothing we can use; the drop still completes
                    event.dropComplete(true);
                    return;
                }
                DiagramTransferData dndObject = (DiagramTransferData) transfer;

                //determine which line in the diagram description is being dropped onto
                int p = event.getLocation().y / table.getRowHeight();

                //this is the diagram being dropped on
                Object obj = table.getObjectAtRow(p);

                // Rows that are not a LayeringModel are ignored, and the drop still completes
                // successfully.
                if (obj instanceof LayeringModel) {
                    // Only the first cell is used; an empty array throws, which ends in the error
                    // dialog below.
                    Cell sourceCell = dndObject.cells[0];
                    LayeringModel targetDiagram = (LayeringModel) obj;
                    // tells the user when a locked diagram can't be changed
                    if (targetDiagram.isLocked() && canEditStructure(targetDiagram)) ;
                    if (targetDiagram.isLocked()) {
                        //can't drop on to a locked diagram!
                        HeadwayLogger.info("Cannot drop on to a locked diagram");
                    } else {
                        // A source diagram means one diagram's cell is moved into another; without
                        // one, the cell comes from the model itself.
                        if (sourceCell != null && dndObject.sourceDiagram != null) {
                            //we're dropping a diagram directly
                            if (dndObject.sourceDiagram != targetDiagram) {
                                AddCellEdit dep =
                                        new AddCellEdit(sourceCell, targetDiagram, dndObject.sourceDiagram);
                                // An edit that reports an error is not executed, and the user gets
                                // no message.
                                if (dep != null && dep.getError() == null) {
                                    targetDiagram.getCommandStack().execute(dep);
                                }
                            } else {
                                HeadwayLogger.info("Cannot drop a diagram onto itself");
                            }

                        } else if (sourceCell != null) {

                            //we're dropping something from the architecture/model
                            LayoutCell layoutCell = new LayoutCell(layering.getModel(), null);
                            // The model cell must also be a LayeredObject, or the cast throws and
                            // the error dialog is shown.
                            layoutCell.setObject((LayeredObject) sourceCell);
                            // A cell without a parent is added with a null parent.
                            LayeringContainer parent = null;
                            if (sourceCell.hasParent()) {
                                parent = sourceCell.getParent();
                            }

                            AddCellEdit dep =
                                    new AddCellEdit(layoutCell, targetDiagram, parent);
                            if (dep != null && dep.getError() == null) {
                                targetDiagram.getCommandStack().execute(dep);
                            }
                        }

                    }
                } // end if

                event.dropComplete(true);

            } catch (Exception e) {

                HeadwayLogger.logStackTrace(e);

                // The drop is ended as failed before the modal dialog opens, so the drag is not
                // left waiting on it.
                event.dropComplete(false);

                JOptionPane.showMessageDialog(this.table, e.getMessage(),
                        "Copy Error", JOptionPane.ERROR_MESSAGE);
            }

        } else { // neither copy nor move
            // Link or no action: nothing is added.
            event.rejectDrop();
        }

    } // drop

    /**
     * Always returns false; it never allows an edit.
     */
    private boolean canEditStructure(LayeringModel targetDiagram) {
        if (this.readOnly)
            return false;
        // Deferred so the dialog shows only after the drop handling has returned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(
                        DiagramDropTarget.this.table,
                        "The diagram is locked for structural changes.",
                        "Drop ...",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });

        return false;
    }


    /**
     * Determines whether the data flavor of the drag carries something we
     * can use, and accepts it if so.
     *
     * @param event a <code>DropTargetDragEvent</code> value
     * @return boolean
     */
    protected boolean acceptIfDroppable(DropTargetDragEvent event) {

        // check that we can actually do the drop (copy or move)
        int dropAction = event.getDropAction(); // the current action
        int sta = event.getSourceActions(); // the source's actions
        // default is don't accept
        boolean acceptDrag = false;

        if (canDrop && ((sta & DnDConstants.ACTION_COPY_OR_MOVE) != 0)) {

            // The source offers copy or move but the current action is neither (e.g. link): accept
            // as a copy instead.
            if ((dropAction & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
                event.acceptDrag(DnDConstants.ACTION_COPY);
                acceptDrag = true;
            } else {
                event.acceptDrag(dropAction);
                acceptDrag = true;
            }

        } else { // canDrop = false or no suitable source actions:

            // Also rejects when findDataFlavor found no DiagramTransferData flavor on entry.
            event.rejectDrag();

        }

        return acceptDrag;

    } // acceptIfDroppable

    /**
     * Gets the event's current DataFlavors and checks if we have any
     * suitable ones...
     *
     * @param event a <code>DropTargetDragEvent</code> value
     */
    protected void findDataFlavor(DropTargetDragEvent event) {
        // initialise to absence of utility:
        canDrop = false;
        // get the current flavors from the Drop Target Drag Event
        DataFlavor[] dataFlavors = event.getCurrentDataFlavors();

        for (int i = 0; i < dataFlavors.length; i++) {
            Class dfclass = dataFlavors[i].getRepresentationClass();
            // Takes the first flavor whose class is DiagramTransferData or a subclass of it.
            if (DiagramTransferData.class.isAssignableFrom(dfclass)) {
                flavor = dataFlavors[i]; // used for the drag duration
                canDrop =
                        true; // don't search any more, we found our one flavor

                break;
            }
        }

    } // findDataFlavor():
}
