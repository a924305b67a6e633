/*
 * Keeps one row index in step with a LayeringSet of diagrams shown in the selector windowlet's
 * table, and announces each selection as a DiagramSelectionEvent to the regional controller.
 * Project callbacks attach the tracker to the current set on open or refresh, and detach it and
 * clear the row on tag. Layering changes are replayed on the Swing thread, where each event type
 * picks the row to select. While listening is on, user clicks on the table flow back through
 * valueChanged. Programmatic selections unhook this listener around the table update, so they do
 * not loop back as user selections.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.LayeringBuilder;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.ops.AddDiagramOp;
import com.miretra.foundation.layering.ops.DiagramChangeOp;
import com.miretra.foundation.layering.ops.DiagramUpdateOp;
import com.miretra.foundation.layering.ops.DiagramsResetOp;
import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.foundation.layering.runtime.RuntimeDiagramEvent;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.widgets.frames.FrameElement;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Maintains list selection status for a {@link LayeringSet}.
 * 
 */
public class DiagramSelectionTracker implements LayeringListener, ModelListener, ListSelectionListener {

    private final DiagramSelectorWindowlet selectorWindowlet;
    private final RegionalController controller;

    /**
     * The selected row in the LayeringSet, or -1 for none. It can point past the set's end, which
     * is why getSelectedElement checks the bounds.
     */
    private int selectedRow = -1;
    /**
     * Gates every table update and event. While it is false, select only records the row.
     */
    private boolean listening = false;

    LayeringSet model;

    DiagramSelectionTracker(DiagramSelectorWindowlet selectorWindowlet, RegionalController controller) {

        this.selectorWindowlet = selectorWindowlet;
        this.controller = controller;
        this.controller.getController().addModelListener(this);

    }

    /**
     * Must be paired with stopListening. Each call adds the listener again, so two starts would
     * deliver every table event twice.
     */
    void startListening() {
        listening = true;
        selectorWindowlet.table.getSelectionModel().addListSelectionListener(this);
    }

    void stopListening() {
        listening = false;
        selectorWindowlet.table.getSelectionModel().removeListSelectionListener(this);
    }

    /**
     * Returns null when no set is loaded or the row is -1 or out of range; a set of 3 with the row
     * at 3 gives null.
     */
    public RuntimeLayering getSelectedElement() {
        if (model != null && selectedRow >= 0 && selectedRow < model.size()) {
            return model.getRuntime(selectedRow);
        } else {
            return null;
        }
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    @Override
    public void onProjectOpened(ModelLoader bm) {

        // Takes whatever set the windowlet's layering support holds now and selects its first
        // diagram, or -1 when the set is empty.
        model = selectorWindowlet.getLayeringSupport().getLayeringSet();

        if (model != null) {

            model.addLayeringListener(this);
            selectedRow = firstIndex();

        }

    }

    @Override
    public void onProjectRefreshed(ModelLoader bm) {
        onProjectOpened(bm);
    }

    @Override
    public void onProjectClosed(ModelLoader bm) {}

    @Override
    public void onProjectTagged(ModelLoader bm) {

        if (model != null) {
            model.removeLayeringListener(this);
            model = null;
        }

        selectedRow = -1;

    }

    @Override
    public void onChange(final LayeringEvent ev) {

        // Layering events may arrive off the Swing thread, so the table work is deferred. Because
        // of that, the row is read when the runnable runs, not when the event fired.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                if (ev instanceof AddDiagramOp) {
                    // A newly added diagram is taken to be the last entry, so it becomes the
                    // selection.
                    select(lastIndex(), false);
                } else if (ev instanceof RuntimeDiagramEvent || ev instanceof DiagramUpdateOp) {
                    // Matches by identity. If the event's model is not in the set, the row becomes
                    // -1.
                    select(indexOf(ev.getModel()), false);
                } else if (ev instanceof DiagramsResetOp) {
                    select(firstIndex(), true);
                } else if (ev instanceof DiagramChangeOp) {

                    DiagramChangeOp le = (DiagramChangeOp) ev;

                    // After a removal the old row can sit one past the end. With 3 diagrams left,
                    // lastIndex is 2, so a stored row of 3 drops to 2. Only one step is taken
                    // back.
                    int sel = selectedRow;

                    if (sel > lastIndex()) {
                        sel--;
                    }

                    select(sel, true);

                    if (le.requestsComponentMap()) {
                        createComponentMap(le.getModel().getName());
                    }

                } else {
                    selectorWindowlet.table.repaint();
                }

                if (listening) {
                    selectorWindowlet.refreshDetails();
                }

            }
        });

    }

    /**
     * Builds a one-level diagram from the hierarchy root, keeping mapped entries only, and names
     * it with the given text. It then adds the diagram to the current set. That addition comes
     * back through onChange as an AddDiagramOp, which selects it as the last row. A set must
     * already be loaded, since model is used directly.
     */
    public void createComponentMap(String script) {

        LayeringBuilder builder = new LayeringBuilder(controller.getController().getBrowserModel().getModel());
        builder.setSource(controller.getHiView().getRoot());
        builder.setDepth(1);
        builder.setMappedOnly(true);
        LayeringModel lm = builder.build(model);
        lm.setName(script);
        lm.setGenerated(true);

        model.apply(new AddDiagramOp(selectorWindowlet.getLayeringSupport().getLayeringSet(), lm, false));

    }

    /**
     * Without force, the selection event is sent only when the row actually moves, so a repeat of
     * the same row stays silent. Reset and change events pass force, so they always announce.
     */
    private void select(int row, boolean force) {

        boolean changed = selectedRow != row;

        selectedRow = row;

        if (listening) {

            // avoid reacting to our own selection change
            selectorWindowlet.table.getSelectionModel().removeListSelectionListener(this);

            // Rebinding the table model before setting the interval makes the row index refer to
            // the current contents of the set.
            selectorWindowlet.tableModel.setLayeringSet(model);
            selectorWindowlet.table.getSelectionModel().setSelectionInterval(row, row);

            selectorWindowlet.table.getSelectionModel().addListSelectionListener(this);

            if (changed || force) {
                controller.onAction(new DiagramSelectionEvent(selectorWindowlet, getSelectedElement()));
            }

        }

    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        if (!lse.getValueIsAdjusting()) {
            selectionChanged();
        }
    }

    /**
     * Trusts the table's own row, -1 when nothing is selected, and always announces it, even when
     * the row is unchanged.
     */
    void selectionChanged() {

        selectedRow = selectorWindowlet.table.getSelectedRow();

        selectorWindowlet.refreshDetails();

        controller.onAction(new DiagramSelectionEvent(selectorWindowlet, getSelectedElement()));

    }

    private int firstIndex() {
        return (model != null && model.size() > 0 ? 0 : -1);
    }

    private int lastIndex() {
        return (model != null ? model.size() - 1 : -1);
    }

    /**
     * Compares references, not equality, so a structurally equal copy of a diagram is not found.
     */
    private int indexOf(LayeringModel lm) {
        if (model != null) {
            for (int i = 0; i < model.size(); i++) {
                if (model.getModel(i) == lm) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onSelectionChanged(FrameElement cp) {}

    @Override
    public void onProjectSaved(ModelLoader bm) {}

    @Override
    public void onProjectModified(ModelLoader bm) {}

    @Override
    public void onComparisonChanged(ModelLoader bm, Snapshot c) {}

}
