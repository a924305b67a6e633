package com.miretra.seaview.browser.windowlets.diagrams.dnd;

import com.miretra.foundation.layering.Architecture;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.widgets.layering.dnd.DiagramTransferable;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Initialised with the diagram table and the architecture,
 * listens for drag gestures on the table and starts a drag
 * of the diagram in the row under the cursor.
 *
 */

public class DiagramDragSource implements DragGestureListener, DragSourceListener {

    /**
     * The table upon which we'll listen for drags.
     */

    private WidgetTable table = null;

    /**
     * To get the object selected in the table when dragging is initiated,
     * and so to build a Transferable...
     */
    protected final Architecture layering;

    /**
     * Standard constructor.
     *
     * @param d - diagram WidgetTable
     * @param p - the architecture
     */
    public DiagramDragSource(WidgetTable d, Architecture p) {
        table = d;
        layering = p;

        // Register target with drag source.
        DragSource dragSource = DragSource.getDefaultDragSource();

        // Only move gestures start a drag from the table; copy or link gestures are not
        // recognised.
        dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_MOVE, this);

    } // ctor


    /**
     * The core method ... handles drag gesture recognition.
     *
     * @param event a <code>DragGestureEvent</code> value
     * @see DragGestureListener#dragGestureRecognized
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        Point dragOrigin = event.getDragOrigin();
        // Row index assumes every row has the same height, e.g. y = 45 with a row height of 20
        // gives row 2.
        int p = dragOrigin.y / table.getRowHeight();

        // the row being dragged
        RuntimeLayering layeringBeingDragged = (RuntimeLayering) table.getObjectAtRow(p);

        // nothing selected for dragging, no point continuing
        if (layeringBeingDragged == null) return;

        // something to drag: get the object and wrap it up
        // to go into the drag dataflavor.

        LayoutCell source = new LayoutCell(layering.getModel(), null);
        // The new cell only carries the dragged diagram's name; the diagram itself travels
        // separately in the transferable.
        source.setName(layeringBeingDragged.getName());
        source.initialise();

        DiagramTransferable dragObj =
                new DiagramTransferable(source, layeringBeingDragged);

        // Select the appropriate cursor to go with this action:
        int dragAction = event.getDragAction();
        // Copy, move and any other action all map to a drop cursor, so startDrag always gets one.
        Cursor cursor = dropCursor(dragAction);

        event.startDrag(cursor, // the mouse cursor.
                dragObj, // the transferable.
                this); // the drag source listener (us).

        // The dropped flag is static on DiagramTransferable and is shared by all drags, so it is
        // cleared again for each new drag.
        DiagramTransferable.setDropped(false);
    }


    /**
     * Picks the drop cursor based on the action.
     *
     * @param action a <code>int</code> value
     * @return a <code>Cursor</code> value
     */
    private Cursor dropCursor(int action) {
        Cursor cursor;
        switch (action) {
            case DnDConstants.ACTION_COPY:
                cursor = DragSource.DefaultCopyDrop;
                break;

            case DnDConstants.ACTION_MOVE:
                cursor = DragSource.DefaultMoveDrop;
                break;

            // Any action other than move, including link or none, shows the copy cursor.
            default:
                cursor = DragSource.DefaultCopyDrop;

        } // end switch

        return cursor;
    } // dropcursor

    /**
     * Forwarded to you by the drag gesture recognizer when the mouse enters
     * your Component and a drag operation is underway.
     *
     * @param e <code>DragSourceDragEvent</code> representation of drag event.
     */
    @Override
    public void dragEnter(DragSourceDragEvent e) {
    }

    /**
     * Transferred to the DragSourceListener by the DragSourceContext.
     */
    @Override
    public void dragOver(DragSourceDragEvent e) {
    }

    /**
     * Forwarded to you by the drag gesture recognizer when the mouse exits
     * your Component and when the drag operation doesn't complete
     * normally (i.e. stops with no drop).
     */
    @Override
    public void dragExit(DragSourceEvent e) {
    }

    /**
     * Transferred to you by the Drag Source via the DragSourceContext.
     * For example, if the user changes gesture from copy to move mid-way.
     */
    @Override
    public void dropActionChanged(DragSourceDragEvent e) {
    }

    /**
     * Forwarded to you by the Drag Source when the drag operation is
     * complete and, if successfull, the actual data transfer finished.
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent e) {
    }

}
