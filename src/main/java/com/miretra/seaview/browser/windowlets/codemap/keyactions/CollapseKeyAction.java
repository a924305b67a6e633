/*
 * Collapses container figures of the layering view from the space bar. Mode 0 collapses the figure
 * of the first selected element, or every expanded cell when nothing is selected. Mode
 * CTRL_MODIFIER always collapses every expanded cell, and any other mode collapses nothing. In
 * every mode focus is then handed back to the view.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.widgets.layering.actions.ContainerFigure;
import com.miretra.widgets.layering.actions.ElementFigure;
import com.miretra.widgets.layering.actions.LayeringController;
import com.miretra.widgets.layering.actions.LayeringView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class CollapseKeyAction extends KeyAction {

    public static final KeyStroke SPACE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK);

    public static final KeyStroke PLAIN_SPACE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);

    public static final String COLLAPSE_COMMAND = "CollapseUsingSpaceBar";

    public static final String COLLAPSE_CTRL_COMMAND = "CollapseUsingSpaceBar_CTRL";

    /**
     * Equal to KeyEvent.CTRL_DOWN_MASK (1 << 7), the modifier used in SPACE_KEY_STROKE.
     */
    public static final int CTRL_MODIFIER = 128;

    /**
     * Chooses the behaviour in actionPerformed and is fixed by the constructor.
     */
    private int mode = 0;





    public CollapseKeyAction(LayeringController owner, LayeringView view, int mode) {

        super(owner, view);

        this.mode = mode;

        setEnabled(true);

    }





    public void actionPerformed(ActionEvent actionEvent) {

        switch (this.mode) {

            case 0:

                collapseSelected(actionEvent);

                break;

            case CTRL_MODIFIER:

                collapseAll(actionEvent);

                break;

        }

        // Queued after any collapses that collapseAll queued, since invokeLater runs tasks in
        // order, so focus returns once they are done.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                CollapseKeyAction.this.view.requestFocus();

            }

        });

    }





    private void collapseSelected(ActionEvent actionEvent) {

        List selected = this.view.selection.getSelectedItems();

        // Only the first selected item is considered; a non-empty selection with no controller
        // does nothing, because the else branch only handles a null or empty selection.
        if (selected != null && selected.size() > 0 && this.controller != null) {

            if (selected.get(0) instanceof LayeringElement) {

                ElementFigure figure = this.view.selection.getFigure((LayeringElement) selected.get(0));

                if (figure instanceof ContainerFigure) {

                    ContainerFigure container = (ContainerFigure) figure;

                    this.controller.setExpanded(container, false);

                }

            }

        } else if (selected == null || selected.size() < 1) {

            collapseAll(actionEvent);

        }

    }





    private void collapseAll(ActionEvent actionEvent) {

        // Each expanded cell whose figure is a container gets its collapse queued with
        // invokeLater; the loop itself only reads expansion state and looks up figures.
        Iterator it = this.view.getModel().collectCells(true, true).iterator();

        while (it.hasNext()) {

            Cell cell = (Cell) it.next();

            if (cell.isExpanded()) {

                ElementFigure figure = this.view.selection.getFigure(cell);

                if (figure instanceof ContainerFigure) {

                    final ContainerFigure container = (ContainerFigure) figure;

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {

                            CollapseKeyAction.this.controller.setExpanded(container, false);

                        }

                    });

                }

            }

        }

    }

}
