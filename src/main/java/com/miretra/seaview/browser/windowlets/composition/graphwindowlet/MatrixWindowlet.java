/*
 * Shows a graph as a dependency matrix. The constructor builds a MatrixController and MatrixPanel,
 * installs cell and header renderers, adds size, fit and mode controls to the toolbar, and wires
 * mouse handling and host activation. Selection turns a diagonal cell into its node and any other
 * selected cell into that cell's value. The auto-fit toggle drives the fit model and is persisted
 * under "matrix-auto-fit"; the context callbacks do nothing.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.diagram.DiagramCell;
import com.miretra.foundation.hiView.CellKinds;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionList;
import com.miretra.util.properties.Options;
import com.miretra.widgets.ClickListener;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.actions.ToggleHandler;
import com.miretra.widgets.graphview.ControllerView;
import com.miretra.widgets.graphview.GraphSettings;
import com.miretra.widgets.graphview.GraphVisuals;
import com.miretra.widgets.graphview.lists.MatrixController;
import com.miretra.widgets.graphview.lists.MatrixPanel;
import com.miretra.widgets.graphview.lists.ModeActions;
import com.miretra.widgets.icons.ArrowIcons;
import com.miretra.widgets.matrix.CellPosition;
import com.miretra.widgets.matrix.CellRenderer;
import com.miretra.widgets.matrix.CellSizeSlider;
import com.miretra.widgets.matrix.FitButton;
import com.miretra.widgets.matrix.ImageSizeAction;
import com.miretra.widgets.matrix.MatrixHeader;
import com.miretra.widgets.matrix.MatrixMouseAdapter;
import com.miretra.widgets.matrix.MatrixView;
import com.miretra.widgets.matrix.StyledHeaderRenderer;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * A view displaying a dependency matrix.
 */
public class MatrixWindowlet extends GraphWindowletBase {

    /**
     * Later code reaches the grid through this panel's matrix and controllerView fields.
     */
    protected final MatrixPanel scrollPanel;
    protected final ToggleAction autoFitItem;


    public MatrixWindowlet(GraphViewHost parent, RegionalController browser, GraphSettings resources, NodeTextRenderer eltRenderer,
                           BrowserMouseHandler eventHandler) {

        super(parent, browser, resources);

        // grid model
        MatrixController ci = new MatrixController(resources);
        // The controller owns the matrix, and the panel displays it with scrolling.
        scrollPanel = new MatrixPanel(ci);

        // icons and fonts for the cells
        ci.getMatrix().setCellRenderer(new MatrixCellRenderer());

        // renderer for row/column text
        scrollPanel.setHeaderRenderer(new NodeTextRenderer(controller, true, true));

        // wrap the element renderer for the headers
        StyledHeaderRenderer bg = new StyledHeaderRenderer();
        // Row and column header cells are drawn by the supplied element renderer, wrapped for
        // styling.
        bg.setDelegate(eltRenderer);

        MatrixHeader[] ir = ci.getMatrix().getHeaders();
        // Covers the first two headers the matrix returns, giving each the same renderer and
        // making it active.
        for (int i = 0; i < 2; i++) {
            ir[i].setRenderer(bg);
            ir[i].setActive(true);
        }

        // toolbar etc
        toolbar.add(new ImageSizeAction(ci.getMatrix()) {

            @Override
            public String getTooLargeMessage() {
                return "Use the cell size slider or the Fit button to reduce the image size";
            }
        });

        toolbar.add(new CellSizeSlider(ci.getMatrix()));
        toolbar.add(new FitButton(ci.getMatrix()));

        toolbar.add(new ModeActions(resources));

        // Turns auto-fit on the fit model on or off; its state is saved and restored as an option.
        autoFitItem = new ToggleAction("Auto fit in window");
        autoFitItem.addHandler(new ToggleHandler() {
            @Override
            public void toggled(Action source, boolean selected) {
                scrollPanel.controllerView.getFitModel().setAutoFit(selected);
            }
        });

        // handle mouse clicks
        new MatrixMouseAdapter(eventHandler, ci.getMatrix());

        // activate the host when the matrix is clicked
        new ClickListener() {
            @Override
            public void mousePressed(MouseEvent ev) {
                // Any press on the panel activates the host view before other handling.
                parent.activate();
            }
        }.attachTo(scrollPanel);

    }

    @Override
    public Component getComponent() {
        return scrollPanel;
    }

    /** The whole matrix, not only the part in sight. */
    @Override
    public java.awt.image.BufferedImage createImage() {
        return scrollPanel.matrix.createImage();
    }

    @Override
    public ControllerView getControllerView() {
        return scrollPanel.controllerView;
    }

    @Override
    public void populateMenu(JMenu menu) {

        addItem(menu, autoFitItem);
    }

    /**
     * The checkbox takes the action's state at the moment it is added, and each populateMenu call
     * creates a new item.
     */
    private void addItem(JMenu menu, ToggleAction action) {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem(action);
        mi.setSelected(action.getToggleModel().isSelected());
        menu.add(mi);
    }

    /**
     * Only a diagonal cell stands for a node: cell (3,3) resolves columns[3].data, while (3,5) or
     * no selection gives null. Any exception also gives null.
     */
    public HiViewObject selectedMatrixNode() {

        try {
            CellPosition cell = scrollPanel.matrix.getSelectedCell();

            if (cell == null)
                return null;

            if (cell.row != cell.column)
                return null;

            return HiViewResolver.resolve(scrollPanel.matrix.getModel().columns[cell.row].data);


        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public Selection getSelection() {

        // Off-diagonal cells fall back to the cell value itself, so a selection can hold either a
        // node or a cell.
        Object dm = selectedMatrixNode();

        if (dm == null)
            try {
                CellPosition cell = scrollPanel.matrix.getSelectedCell();

                if (cell != null)
                    dm = scrollPanel.matrix.getModel().getCell(cell.row, cell.column);
            } catch (Exception ex) {
            }

        return SelectionList.of(dm);
    }

    @Override
    public void setContext(HiViewContext context) {
    }

    @Override
    public void clearContext(HiViewContext context) {
    }

    @Override
    public void updateContext(HiViewContext target, ChangeSet event) {
    }

    /**
     * Cell renderer for the matrix.
     */
    private class MatrixCellRenderer extends CellRenderer {

        /**
         * Each array holds the arrow at full size and at two smaller sizes, chosen by cell size in
         * paintDecoration.
         */
        private final Icon[] rowIcons, columnIcons;

        MatrixCellRenderer() {
            rowIcons = createIcons(ArrowIcons.create(MatrixWindowlet.this.controller.getBrowser().getSession().getIcons()).rowArrow);
            columnIcons = createIcons(ArrowIcons.create(MatrixWindowlet.this.controller.getBrowser().getSession().getIcons()).columnArrow);
        }

        /**
         * Index 0 is the original, index 1 a 4x4 smooth scale and index 2 a 2x2 one.
         */
        private Icon[] createIcons(ImageIcon source) {

            // full size plus two scaled-down versions
            ImageIcon icon[] = new ImageIcon[3];
            icon[0] = source;
            icon[1] = new ImageIcon(source.getImage().getScaledInstance(4, 4, Image.SCALE_SMOOTH));
            icon[2] = new ImageIcon(source.getImage().getScaledInstance(2, 2, Image.SCALE_SMOOTH));

            return icon;
        }

        @Override
        public void paintDecoration(MatrixView comp, Object value, boolean selected, Graphics2D g, Rectangle rect) {

            // cell value
            int mode = CellKinds.kindOf((DiagramCell) value);

            Icon icons[] = null;
            // Cell kind 1 gets the row arrow and kind 3 the column arrow; every other kind gets no
            // icon.
            if (mode == 1)
                icons = rowIcons;
            else if (mode == 3)
                icons = columnIcons;

            if (icons != null) {
                int r = comp.getCellSize();
                // Larger cells get larger icons: cell size 30 gives index 0, 16 gives index 1 and
                // 8 gives index 2.
                Icon drawIcon = icons[(r >= 24) ? 0 : ((r >= 12) ? 1 : 2)];
                // Drawn one pixel in from the cell's left edge, with its bottom on the cell's
                // bottom edge.
                drawIcon.paintIcon(comp, g, rect.x + 1, (rect.y + rect.height) - (drawIcon.getIconHeight()));
            }
        }

        @Override
        public Component getCellComponent(MatrixView comp, Object value, boolean selected) {

            DiagramCell element = (DiagramCell) value;

            // main label
            super.prepareLabel(comp, String.valueOf(element.getLabel()), selected);

            // Selected cells keep the colours and font set by prepareLabel.
            if (!selected) {

                int veryHighLevelNodeMode = element.getLevel();
                // Level 2 keeps the default look; other levels use the first visuals colour, and
                // level 1 is passed true when its cell font is chosen.
                if (veryHighLevelNodeMode != 2) {
                    setForeground(GraphVisuals.COLORS[0]);
                    setFont(comp.getCellFont(veryHighLevelNodeMode == 1));
                }
            }

            return this;
        }
    }

    @Override
    public void saveOptions(Options options) {
        options.setBoolean("matrix-auto-fit", autoFitItem.getToggleModel().isSelected());
        toolbar.save(options);
    }

    @Override
    public void restoreOptions(Options options) {
        // Auto-fit stays off unless it was saved as on.
        autoFitItem.getToggleModel().setSelected(options.getBoolean("matrix-auto-fit", false));
        toolbar.restore(options);
    }

}
