/*
 * Two-tab sheet showing the groups (index 0) and tangles (index 1) of a cluster result, each in a
 * single-selection table with name and size columns. setResult fills both tables on the event
 * thread and puts item counts in the tab titles. Selection changes are debounced by a
 * DelayedRunner and end in execute, which calls the overridable logSelection. Switching tabs moves
 * the selection listener to the newly active table and runs execute at once.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.clustering.Cluster;
import com.miretra.foundation.analysis.ClusterResult;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.common.columns.ClusterNameColumn;
import com.miretra.seaview.browser.common.columns.ClusterSizeColumn;
import com.miretra.widgets.DelayedRunner;
import com.miretra.widgets.SwingThreads;
import com.miretra.widgets.tables.ListTableModel;
import com.miretra.widgets.tables.Placeholder;
import com.miretra.widgets.tables.WidgetTable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The two-tabbed tangles and clusters sheet
 */

public class TanglesAndClustersSheet extends JTabbedPane implements
        DelayedRunner.Callback, ChangeListener, ListSelectionListener {

    /**
     * 0 == clusters, 1 == tangles
     */
    protected final WidgetTable[] tables;
    protected final ListTableModel[] models;

    private final DelayedRunner selectionUpdater;
    /**
     * A one-row list holding a placeholder, shown in a table whose result list is empty.
     */
    private final List placeholder;

    public TanglesAndClustersSheet() {

        setFocusable(false);
        tables = new WidgetTable[2];
        models = new ListTableModel[2];

        for (int i = 0; i < 2; i++) {

            tables[i] = new WidgetTable(true);
            models[i] = new ListTableModel(true);

            models[i].addColumn(new ClusterNameColumn());
            models[i].addColumn(new ClusterSizeColumn());

            tables[i].setModel(models[i]);

            tables[i].getSelectionModel().setSelectionMode(
                    ListSelectionModel.SINGLE_SELECTION);

            tables[i].getSelectionModel().addListSelectionListener(this);

            String title = (i == 0 ? "Groups" : "Tangles");
            add(tables[i].getScrollPane(), title);

        }

        placeholder = new ArrayList(1);
        placeholder.add(Placeholder.create());

        // Collapses bursts of selection events: valueChanged schedules through this runner, which
        // later calls execute with this sheet as callback.
        selectionUpdater = new DelayedRunner(100);
        getActiveTable().getSelectionModel().addListSelectionListener(this);

        addChangeListener(this);
        // The change listener is already registered, so selecting the last tab, Tangles, fires
        // stateChanged, which sets up the selection listeners for that tab.
        setSelectedIndex(getTabCount() - 1);

    }

    public final WidgetTable getActiveTable() {
        return tables[getSelectedIndex()];
    }

    public final WidgetTable getInactiveTable() {
        // With exactly two tabs, any selected index other than 0 maps the inactive table to index
        // 0.
        int i = getSelectedIndex() == 0 ? 1 : 0;
        return tables[i];
    }

    public final Cluster getSelectedItem() {

        // Any failure gives null instead of an exception; for example, there may be no lead
        // selection, or the row may be a placeholder that is not a Cluster.
        try {

            return (Cluster)
                    getActiveTable().getRowObject(getActiveTable().getSelectionModel().getLeadSelectionIndex());

        } catch (Exception ex) {
            return null;
        }

    }

    public final void setResult(ClusterResult r) {

        // Must run on the Swing event thread, which this check enforces.
        SwingThreads.checkEventThread(true);

        if (r == null) {

            models[0].clear();
            models[1].clear();

            // A null result empties both tables and drops the counts from the titles.
            updateTitles(false);

        } else {

            setItems(0, r.groups);
            setItems(1, r.tangles);

            updateTitles(true);

        }

    }

    private void updateTitles(boolean showCounts) {

        for (int i = 0; i < 2; i++) {

            String title = (i == 0 ? "Groups" : "Tangles");

            StringBuffer b = new StringBuffer(title);

            // Counts come from each model's item count in integer format, giving titles such as
            // "Tangles (12)".
            if (showCounts)
                b.append(" (").append(
                        NumberFormat.getIntegerInstance().format(models[i].getItemCount()))
                        .append(")");

            setTitleAt(i, b.toString());

        }

    }

    private void setItems(int idx, List items) {

        if (!items.isEmpty()) {
            models[idx].setRows(items);
            // A non-empty list gets its first row selected, which reaches valueChanged when the
            // listener is on this table.
            tables[idx].getSelectionModel().setSelectionInterval(0, 0);
        } else
            models[idx].setRows(placeholder);

    }

    // - CHANGE LISTENING ------------------------------------------------

    @Override
    public final void stateChanged(ChangeEvent ce) {

        // Adding the listener to the tab just selected and removing it from the other moves
        // selection tracking to the visible table; execute then runs immediately for the switch.
        getActiveTable().getSelectionModel().addListSelectionListener(this);
        getInactiveTable().getSelectionModel().removeListSelectionListener(this);

        execute(null);

    }

    @Override
    public final void valueChanged(ListSelectionEvent lse) {
        // Every selection event, including intermediate ones during a drag, is passed to the
        // delayed runner rather than handled directly.
        selectionUpdater.schedule(lse, this, true);
    }

    @Override
    public final void execute(Object o) {

        logSelection();

    }

    /**
     * Called whenever the selection changes
     */
    protected void logSelection() {

        // Subclasses can override this to react to a selection change; here it only writes a log
        // line.
        HeadwayLogger.info("[TanglesAndClustersSheet - Selection changed]");

    }

}
