/*
 * Table model listing the levels of a layered graph, one row per LevelEntry, with columns for the
 * level label, the item count, cohesion and tangledness. setLevels filters and reverses the
 * entries. Every column reads its value from the row entry through LevelColumnBase. The level
 * column takes its text and rendering from a shared LevelListRenderer.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.widgets.LabelCellRenderer;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ListTableModel;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Table model for showing the levels in a layered graph
 */
public class LevelTableModel extends ListTableModel {

    public LevelTableModel(LevelListRenderer r) {

        super(false);

        addColumn(new LevelColumn(r));
        addColumn(new ItemCountColumn());
        addColumn(new CohesionColumn());
        addColumn(new TanglednessColumn());

    }

    /**
     * Rows appear in reverse order and only for levels with more than one item, and null gives an
     * empty table. For example, entries with 3, 1 and 2 items become one row for the 2-item level
     * followed by one for the 3-item level.
     */
    public void setLevels(LevelEntry[] levels) {

        List l = new ArrayList();

        if (levels != null) {

            for (int lev = levels.length - 1; lev >= 0; lev--) {

                if (levels[lev].content.getItems().size() > 1)
                    l.add(levels[lev]);

            }

        }

        super.setRows(l);

    }

    public abstract class LevelColumnBase extends ColumnSpec {
        @Override
        public final Object computeValue(Object row) {
            // A null row yields a null cell value, so valueFor in each column only ever sees real
            // entries.
            return row == null ? null : valueFor((LevelEntry) row);
        }

        abstract Object valueFor(LevelEntry levelEntry);
    }

    public class LevelColumn extends LevelColumnBase {

        private final LevelListRenderer renderer;

        public LevelColumn(LevelListRenderer renderer) {

            this.renderer = renderer;

            setName("Level");
            setRenderer(new LabelCellRenderer(renderer));

        }

        @Override
        public Object valueFor(LevelEntry levelEntry) {
            // The value is the entry itself, so the label renderer can find its level name and
            // icon.
            return levelEntry;
        }

        @Override
        public String getDisplayText(Object value) {
            return renderer.getLabelText(value);
        }

    }

    public class ItemCountColumn extends LevelColumnBase {

        public ItemCountColumn() {

            setName("#");
            setPreferredWidth(40);
            setMaxWidth(40);

            setRenderer(new NumberCellRenderer(NumberFormat.getIntegerInstance()));

        }

        @Override
        public Object valueFor(LevelEntry levelEntry) {
            // The count is formatted with the integer NumberFormat set on this column's renderer.
            return new Integer(levelEntry.content.getItems().size());
        }

        @Override
        public String getTooltipText() {
            return "Number of items at the given level";
        }

    }

    public class CohesionColumn extends LevelColumnBase {

        public CohesionColumn() {

            setName("C");
            setPreferredWidth(40);
            setMaxWidth(40);

            setRenderer(new NumberCellRenderer(NumberFormat.getPercentInstance()));

        }

        @Override
        public Object valueFor(LevelEntry levelEntry) {
            // An entry without metrics gives 0 here, and likewise in the tangledness column.
            if (levelEntry.metrics != null) {
                // The percent format multiplies by 100, so a cohesion of 1.0 displays as 100%.
                return new Double(levelEntry.metrics.cohesion);
            }
            return 0;
        }

        @Override
        public String getTooltipText() {
            return "<html><b>Cohesion</b><br>100% indicates that all nodes are connected,<br> i.e. there are no orphans at the given level";
        }

    }

    public class TanglednessColumn extends LevelColumnBase {

        public TanglednessColumn() {

            setName("T");
            setPreferredWidth(40);
            setMaxWidth(40);

            setRenderer(new NumberCellRenderer(NumberFormat.getPercentInstance()));

        }

        @Override
        public Object valueFor(LevelEntry levelEntry) {
            if (levelEntry.metrics != null) {
                // Shown through the percent format, so a tangledness of 0.0 displays as 0%.
                return new Double(levelEntry.metrics.tangledness);
            }
            return 0;
        }

        @Override
        public String getTooltipText() {
            return "<html><b>Degree of tangledness</b><br>0% indicates that there are no cyclic dependencies at the given level";
        }

    }

}
