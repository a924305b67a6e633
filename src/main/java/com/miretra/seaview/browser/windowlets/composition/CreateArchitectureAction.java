/*
 * Turns the dependency graph shown in a graph view into a new architecture diagram. perform
 * checks, in order, that the layering runtime exists, that the view has a selection, and that the
 * graph holds only top-level items or their direct children. It then asks in a dialog whether
 * partitions are wanted. buildDiagram creates an empty model from the labeler's scheme and gives
 * it one expanded root cell, which addDependencies fills rank by rank, recursing into nested
 * graphs. The finished model is named after the selection and handed to the runtime as a
 * CreateModelOp.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.graph.layout.RankingStrategies;
import com.miretra.foundation.graph.layering.SortedLayeredGraph;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.ModelBuilder;
import com.miretra.foundation.layering.ops.CreateModelOp;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.foundation.structure.Decomposition;
import com.miretra.foundation.structure.NestedGraph;
import com.miretra.foundation.structure.NestedNode;
import com.miretra.foundation.structure.NodeSource;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.dialogs.MessageBox;
import com.miretra.widgets.graphview.GraphSelection;
import com.miretra.widgets.graphview.GraphView;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CreateArchitectureAction extends BoundActionHandler {

    final RegionalController controller;
    final BrowserController browser;
    /**
     * Project labeler captured at construction; addDependencies uses it to label cell content,
     * while buildDiagram reads the labeler from the project again to get its scheme.
     */
    final Labeler architecture;
    final GraphView graphView;
    final NodeTextRenderer displayHelper;
    final PartitionOptionPanel optionsPanel;
    final MessageBox messageBox;

    public CreateArchitectureAction(RegionalController rc, GraphView graphView,
            NodeTextRenderer displayHelper) {

        // The action label given here also becomes the title of the message box and of the options
        // dialog.
        super(rc.getController().getApplication().getActionFactory().createAction("Create architecture diagram",
                "diagram-new.gif",
                "Create a new architecture diagram based on the displayed dependency graph"));
        controller = rc;
        browser = controller.getController();

        architecture = browser.getModel().getProject().getLabeler();

        this.graphView = graphView;
        this.displayHelper = displayHelper;

        // One panel is built here and reused by every perform call, so the checkbox keeps the
        // user's last choice between invocations.
        optionsPanel = new PartitionOptionPanel();

        messageBox = new MessageBox(getAction().getLabel(), browser.getApplication().getMainWindow());

    }

    @Override
    public void perform(Action action) {

        // Each failed precondition shows one message and does nothing else; only the OK branch of
        // the dialog builds a model and runs an operation.
        LayeringRuntime runtime = browser.getLayering().getRuntime();
        if (runtime == null) {

            messageBox.showError(
                    "The action cannot be performed because the architecture for this project is not available");

        } else {

            if (graphView.getSelection() == null) {
                messageBox.showError("The action cannot be performed because the dependency graph is not available");
            } else {

                CollabGraph graph = graphView.getSelection().getGraph();
                if (isSuitable(graph)) {

                    // A selection without partitions disables the checkbox, so the option is
                    // ignored for that selection whatever its ticked state.
                    optionsPanel.includePartitions.setEnabled(graphView.getSelection().getPartitions() != null);
                    if (JOptionPane.showConfirmDialog(browser.getApplication().getMainWindow(), optionsPanel,
                            getAction().getLabel(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

                        LayeringModel model = buildDiagram(graphView.getSelection(), graph, optionsPanel.isPartitionIncluded());
                        model.setName(graphView.getSelection().getName());
                        runtime.execute(new CreateModelOp(runtime, model));

                    }

                } else
                    messageBox.showWarning(
                            "Sorry, this dependency graph is not suitable for an architecture diagram \nbecause it only contains low-level code items (methods, fields, etc.)");

            }

        }

    }

    /**
     * Rejects the graph as soon as one node sits more than one step below the top level. A
     * top-level item, an item without a parent, or a child of a top-level item passes; a child of
     * such a child fails. Each node's data must be a HiViewObject, or the cast throws
     * ClassCastException.
     */
    private boolean isSuitable(CollabGraph graph) {
        NodeIterator it = graph.getNodes();
        while (it.hasNext()) {
            HiViewObject obj = (HiViewObject) it.next().data;
            if (!obj.isTopLevel() && obj.getParent() != null && !obj.getParent().isTopLevel()) {
                return false;
            }
        }
        return true;
    }

    private LayeringModel buildDiagram(GraphSelection sel, CollabGraph graph, boolean includePartitions) {

        // The user's partition choice goes only into decompose; after the tree is built, this
        // method just checks whether the model ended up with any partitions.
        Decomposition root = sel.decompose(includePartitions);

        ModelBuilder mb = new ModelBuilder(browser.getModel().getProject().getLabeler().getScheme());

        LayeringModel model = mb.build();

        // All content is placed under this single expanded cell of the top layer, so the whole
        // graph lives inside one cell of the diagram.
        Cell base = model.getTopLayer().addCell();
        base.setExpanded(true);

        addDependencies(base.getChildGrid(), root.getRoot());

        // A model with no partitions has its partition display switched off.
        if (model.getPartitions().size() == 0) {
            model.setPartitionsVisible(false);
        }

        return model;

    }

    /**
     * Maps each rank of the sorted layered graph to one new layer of dest, in rank order, and each
     * node of that rank to one cell of the layer. For example, a graph ranked into two ranks of 3
     * and 1 nodes yields two layers with 3 and 1 cells. Recursion depth follows the nesting depth
     * of the decomposition.
     */
    private void addDependencies(Grid dest, NestedGraph root) {

        CollabGraph graph = root.getGraph();

        // add the nodes rank by rank, descending into nested graphs
        SortedLayeredGraph mt = new SortedLayeredGraph(graph, RankingStrategies.standard());


        for (int r = 0; r < mt.getRankCount(); r++) {

            SortedLayeredGraph.Rank rank = mt.getRank(r);

            Layer layer = dest.addLayer();

            for (int n = 0; n < rank.getNodeCount(); n++) {

                NestedNode node = (NestedNode) rank.getNode(n).data;

                Cell cell = layer.addCell();

                // A node with a source is a leaf item: its cell gets display text from the
                // renderer and content labelled by the architecture labeler. A node without a
                // source must carry a nested graph, whose toString becomes the label and whose
                // nodes fill this cell's child grid.
                NodeSource provider = node.getSource();
                if (provider != null) {

                    HiViewObject obj = provider.getItem().resolve(true);

                    cell.setLabel(displayHelper.getText(node));
                    cell.setContent(architecture.labelFor(obj), obj);

                } else {

                    NestedGraph tp = node.getNested();

                    cell.setLabel(tp.toString());
                    addDependencies(cell.getChildGrid(), tp);

                }

            }

        }

    }

    /**
     * Panel that contains the option for creating architecture diagrams, ie.
     * should we include the partitions.
     */
    private class PartitionOptionPanel extends JPanel {

        private final JCheckBox includePartitions;

        PartitionOptionPanel() {
            super(new BorderLayout());

            includePartitions = new JCheckBox("Include partitions in diagram (if available)");
            includePartitions.setSelected(true);

            add(new JLabel("<html>This will initialize a new architecture diagram based on the current dependency<br>"
                    + "graph and take you to the <b>Architecture</b> perspective.<br><br>"), BorderLayout.CENTER);

            add(includePartitions, BorderLayout.SOUTH);

        }

        /**
         * True if the checkbox is checked and enabled.
         */
        boolean isPartitionIncluded() {
            return includePartitions.isEnabled() && includePartitions.isSelected();
        }

    }

}
