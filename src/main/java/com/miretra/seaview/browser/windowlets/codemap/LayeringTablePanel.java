/*
 * Shows either layered items or the links between them in a sortable, multi-select table inside a
 * scroll pane. The panel builds a ColumnTableModel whose columns are ItemTableModel specs: a
 * single Item column, or From, To and Weight columns when weights are included. Each spec turns a
 * row object into its cell value, label text, icon, colours, font and sort key. LayoutCell and
 * LockableLink rows are handled specially, and anything else falls back to toString. setItems
 * hands rows to the model, and getSelectedItems maps the selected table rows back to those
 * objects.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.hiView.FlareRenderingBase;
import com.miretra.foundation.hiView.HiViewKeyProvider;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.modules.MSModule;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.util.Sorter;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.layering.LayerIconProvider;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.tables.WidgetTable;
import com.miretra.widgets.LabelCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * <p>
 * Title: LayeringTablePanel
 * </p>
 *
 * <p>
 * Description: display a list of links (dependencies, layering weights) or
 * nodes (layered items, layers) in a table
 * </p>
 *
 */
public class LayeringTablePanel extends JPanel {

    /**
     * These header strings also decide behaviour: ItemTableModel compares its header with them to
     * choose a link's source, target or weight.
     */
    public static String ITEM_COLUMN = "Item";

    public static String FROM_COLUMN = "From";
    public static String TO_COLUMN = "To";

    public static String WEIGHT_COLUMN = "Weight";

    private final JScrollPane scrollPane;

    protected final ColumnTableModel model;

    private final WidgetTable table;

    private final LayerIconProvider iconSource;

    final ActionFactory actionFactory;

    final RegionalController controller;

    /**
     * Holds the first column spec, headed From when weights are included and Item otherwise.
     */
    private ItemTableModel columnModel;

    /**
     * Captured from the first label styled and shared by every column of this panel, so plain rows
     * can be restored after a highlighted row changed the reused label's font.
     */
    private Font defaultFont = null;

    public LayeringTablePanel(RegionalController controller,
            LayerIconProvider icons, boolean includeWeights, com.miretra.seaview.coloring.ColoringOptions coloringOptions) {

        super(new BorderLayout());

        iconSource = icons;

        actionFactory = controller.getController().getApplication().getActionFactory();

        this.controller = controller;

        model = new ColumnTableModel(false);

        initColumns(includeWeights);

        table = new WidgetTable(true);

        //make sure the table gets the focus when clicked
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                table.requestFocus();

            }

        });

        table.setModel(model);
        // Several disjoint ranges may be selected; getSelectedItems returns all of them.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        scrollPane = new JScrollPane(table);

        scrollPane.setBackground(Color.WHITE);
        // The viewport takes the table's background so the area below the last row matches the
        // rows.
        scrollPane.getViewport().setBackground(table.getBackground());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        add(scrollPane, BorderLayout.CENTER);

    }

    //adds the table columns
    protected void initColumns(boolean includeWeights) {

        columnModel =
            createColumn(includeWeights ? FROM_COLUMN : ITEM_COLUMN);

        model.addColumn(columnModel);

        if (includeWeights) {

            ItemTableModel t2 = createColumn(TO_COLUMN);

            model.addColumn(t2);

            ItemTableModel wt = createColumn(WEIGHT_COLUMN);
            // The weight column is narrowed to 105 from the 400 that every column starts with.
            wt.setPreferredWidth(105);

            model.addColumn(wt);

        }

    }

    protected ItemTableModel createColumn(String col) {

        return new ItemTableModel(col);

    }

    public JTable getTable() {
        return table;
    }

    @Override
    public void setVisible(boolean visible) {

        super.setVisible(visible);

        table.requestFocus();

    }

    public ColumnTableModel getModel() {
        return model;
    }

    /**
     * Listeners added to the panel are attached to the table instead, so they receive row clicks;
     * the constructor's focus listener calls the table directly.
     */
    @Override
    public void addMouseListener(MouseListener listener) {
        table.addMouseListener(listener);
    }

    /**
     * Rows are mapped to objects in the order getSelectedRows gives them; with no selection the
     * result is an empty list, not null.
     */
    public List getSelectedItems() {

        List selected = new ArrayList();

        int[] selRows = table.getSelectedRows();

        if (selRows != null) {

            for (int i = 0; i < selRows.length; i++) {
                Object item = table.getObjectAtRow(selRows[i]);
                selected.add(item);

            }

        }

        return selected;
    }

    //set the items shown in the table
    public void setItems(List items) {

        model.setItems(items);

    }

    /**
     * A column spec that also renders its own cells by passing itself to the LabelCellRenderer as
     * the label renderer.
     */
    public class ItemTableModel extends ColumnSpec implements

        com.miretra.widgets.LabelRenderer {

        public ItemTableModel(String name) {

            this.setHeader(name);

            this.setPreferredWidth(400);

            this.setCellRenderer(new LabelCellRenderer(this));

            Sorter.KeyProvider[] sortKeyProviders =
                new Sorter.KeyProvider[] {
                    new ItemSortKeyProvider()
                };

            setSorter(new Sorter(sortKeyProviders));
            getSorter().setAscending(true);

        }

        @Override
        public Object computeValue(Object value) {

            // A cell is its own value, and a link yields its source under From, its target under
            // To and itself under Weight. Anything else, including a link under an Item header,
            // becomes its text with a leading space, e.g. 7 gives " 7".
            if (value instanceof LayoutCell) {
                return (LayoutCell) value;
            } else if (value instanceof LockableLink) {
                if (getHeader().equals(FROM_COLUMN)) {
                    return ((LockableLink) value).getFrom();
                } else if (getHeader().equals(TO_COLUMN)) {
                    return ((LockableLink) value).getTo();
                } else if (getHeader().equals(WEIGHT_COLUMN)) {
                    return (LockableLink) value;
                }
            }

            return " " + value;

        }

        @Override
        public String getDisplayText(Object row) {

            if (row instanceof LayoutCell) {
                return formatItem((LayoutCell) row);
            } else if (row instanceof LockableLink) {
                LockableLink link = (LockableLink) row;

                // E.g. a link from a to b with weight 2 reads "a  b (2)", with two spaces between
                // the names.
                return link.getFrom().getName() + "  " + link.getTo().getName() + " (" + link.getWeight() + ")";
            }

            return row.toString();

        }

        /**
         * Links sort by endpoint text or by weight, depending on the column; cells sort by the
         * same formatted path the label shows; everything else goes to the base provider.
         */
        private class ItemSortKeyProvider extends HiViewKeyProvider {

            @Override
            public Comparable getKey(Object obj) {

                if (obj instanceof LockableLink) {
                    if (getHeader().equals(FROM_COLUMN)) {
                        return ((LockableLink) obj).getFrom().toString();
                    } else
                    if (getHeader().equals(TO_COLUMN)) {
                        return ((LockableLink) obj).getTo().toString();
                    } else
                    if (getHeader().equals(WEIGHT_COLUMN)) {
                        return ((LockableLink) obj).getWeight();
                    }
                } else if (obj instanceof LayoutCell) {

                    return formatItem((LayoutCell) obj);

                }

                return super.getKey(obj);

            }

            @Override
            public Comparable getObjectKey(HiViewObject hvo) {
                return hvo.getName(false);
            }

        }

        @Override
        public Comparable getSortKey(Object row) {

            System.out.println("MyNameProvider " + getLabelText(row));

            // The sort key is exactly the text the label shows.
            return getLabelText(row);

        }

        @Override
        public void configureLabel(JLabel label, Object value, boolean isSelected) {

            label.setText(getLabelText(value));

            if (value instanceof Cell) {

                Cell cell = (Cell) value;

                // Cells take their icon from the panel's icon provider for the controller's
                // HiView; only LayoutCells also get colour and font styling.
                label.setIcon(iconSource.getIcon(cell, controller.getHiView()));

                if (cell instanceof LayoutCell) {

                    int rel = ((LayoutCell) cell).getRelation();

                    int relation = com.miretra.util.Flags.mask(rel, 3);

                    applyLabelStyle(label, relation, isSelected);

                }

            } else if (value instanceof LockableLink) {


                // The link is turned into a pair, which supplies both the icon and the relation
                // used for styling.
                PairBase pair = new com.miretra.foundation.pairs.LinkPair((LockableLink) value).toPair();

                label.setIcon(

                    com.miretra.widgets.icons.PairIconFactory.of(iconSource.getIconSet()).getIcon(pair));

                applyLabelStyle(label, FlareRenderingBase.getRelation(pair), isSelected);

            }

        }

        private void applyLabelStyle(JLabel label, int relation, boolean isSelected) {
            
            // Selected rows are white; relations 1 and 3 use the first graph colour and all others
            // use black. Only relation 1 also gets the highlight font.
            if (isSelected) {

                label.setForeground(Color.white);

            } else if (relation == 1 || relation == 3) {

                label.setForeground(com.miretra.widgets.graphview.GraphColors.COLORS[0]);

            } else {

                label.setForeground(Color.black);

            }
            
            // The default font must be captured before any setFont below changes the reused label.
            if (defaultFont == null) {
                defaultFont = label.getFont();
            }
            
            if (relation == 1) {
                label.setFont(LayeredObject.HIGHLIGHT_FONT);
            } else {
                label.setFont(defaultFont);
            }

        }

        @Override
        public String getLabelText(Object row) {

            if (row instanceof LayoutCell) {
                return formatItem((LayoutCell) row);
            } else if (row instanceof LockableLink) {
                // Link labels show only the weight, e.g. a weight of 4 gives "4".
                return "" + ((LockableLink) row).getWeight();
            }

            return row.toString();
        }

        //format this item for display
        private String formatItem(LayoutCell cell) {

            StringBuffer item = new StringBuffer();

            // Without an origin node, the name is built from the cell's path, inserting each name
            // at the front with the separator between. E.g. a path [c, b, a] reads "a sep b sep
            // c", and a null path leaves an empty string to format.
            if (cell.getOrigin() == null || cell.getOrigin().getNode() == null) {

                LayoutCell[] children = cell.getPath();

                if (children != null) {

                    for (int i = 0; i < children.length; i++) {

                        if (i > 0) {

                            item.insert(0, controller.getHiViewSpec().getSeparator());

                        }

                        item.insert(0, children[i].getName());

                    }

                }

            } else {

                // With an origin node, the node's name is used when resolved; an unresolved node
                // shows "..." without display formatting.
                if (cell.getOrigin().getNode().isResolved()) {

                    return MSModule.formatForDisplay((cell.getOrigin().getNode()).getName(false),
                            AppFactory.getInstance().getSettings().getDisplayFormat());

                } else {
                    return "...";
                }

            }

            return MSModule.formatForDisplay(item.toString(),
                    AppFactory.getInstance().getSettings().getDisplayFormat());

        }

    }

}
