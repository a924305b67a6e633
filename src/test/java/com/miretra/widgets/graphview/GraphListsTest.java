/*
 * Builds three classes whose dependencies form a cycle across packages p, q and r, then groups
 * them into package folders with FolderBuilder. It hands the package graph to a GraphController
 * that already has a TabbedViewer attached, and reads the viewer's two tables by tab position. The
 * second half drives selection both ways: from the controller's Selection to a row of the
 * Dependencies table, and from picked rows back to the viewer and to the graph.
 */
package com.miretra.widgets.graphview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.model.GraphFact;
import com.miretra.foundation.model.Selection;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.widgets.graphview.lists.TabbedViewer;
import com.miretra.widgets.tables.ListTableModel;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The graph view of the build lists a graph rather than drawing it: given a small tangled graph of
 * three packages, its Items tab lists each node once and its Dependencies tab each edge, from and to.
 */
class GraphListsTest {

	/** A parsed class as a language pack hands it over. */
	private record Unit(String getQualifiedName) implements XbElement {
		/**
		 * Takes the text after the last dot. A name with no dot is returned whole, because
		 * lastIndexOf gives -1.
		 */
		public String getName() {
			return getQualifiedName.substring(getQualifiedName.lastIndexOf('.') + 1);
		}

		public boolean isModified() {
			return false;
		}

		public boolean isRemoved() {
			return false;
		}

		public Object getKey() {
			return getQualifiedName;
		}
	}

	/**
	 * Each tab is expected to hold a JScrollPane whose viewport view is the table; any other
	 * component makes the casts throw ClassCastException. Tab 0 is Items and tab 1 is
	 * Dependencies.
	 */
	private static JTable table(TabbedViewer viewer, int tab) {
		return (JTable) ((JScrollPane) viewer.getTabs().getComponentAt(tab)).getViewport().getView();
	}

	@Test
	void listsTheNodesAndDependenciesOfACycle() {
		Graph classes = new Graph();
		NodeKey a = classes.addNode(new Unit("p.A"));
		NodeKey c = classes.addNode(new Unit("q.C"));
		NodeKey d = classes.addNode(new Unit("r.D"));
		a.addEdgeTo(c);
		c.addEdgeTo(d);
		d.addEdgeTo(a);
		// The cast picks the constructor overload that takes a ViewFactory, so null can be passed
		// without ambiguity.
		HiViewContext context = new HiViewContext(new XbSettings(classes, null), (ViewFactory) null);
		for (NodeKey key : classes.getNodes()) {
			context.root.addChild(new EntityNode(key));
		}
		// Runs after every entity node has been added. The items later expected are named p, q and
		// r, the packages of the units, not A, C and D.
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);

		GraphController controller = GraphController.create(null);
		TabbedViewer viewer = new TabbedViewer(controller, true);
		controller.setGraph(context.root.getGraph(true)); // packages p -> q -> r -> p

		JTable items = table(viewer, 0);
		JTable deps = table(viewer, 1);
		assertEquals(3, items.getRowCount());
		Set<String> names = new HashSet<String>();
		// The bound of 3 is safe only because the row count was asserted just above.
		for (int i = 0; i < 3; i++) {
			names.add(String.valueOf(items.getValueAt(i, 0)));
		}
		assertEquals(Set.of("p", "q", "r"), names);
		assertEquals(3, deps.getRowCount());
		Set<String> pairs = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			// Column 0 is read as the source end and column 2 as the target end; column 1 is not
			// checked.
			pairs.add(deps.getValueAt(i, 0) + ">" + deps.getValueAt(i, 2));
		}
		assertEquals(Set.of("p>q", "q>r", "r>p"), pairs);

		// Selecting a dependency of the graph marks its row in the Dependencies list; a picked row is
		// handed back as the selected dependency.
		Edge dep = controller.getSelection().getGraph().getEdgeList().get(0);
		Selection picked = new Selection();
		picked.add(dep);
		controller.getSelection().applySelection(null, picked);
		int row = deps.getSelectedRow();
		// End 0 is taken as the source and end 1 as the target, and their text must match the
		// table cells.
		assertEquals(dep.getEnd((byte) 0) + ">" + dep.getEnd((byte) 1), deps.getValueAt(row, 0) + ">" + deps.getValueAt(row, 2));
		// The Dependencies tab is made current first so that getSelectedViewer answers for that
		// list and not for Items.
		viewer.getTabs().setSelectedIndex(1);
		deps.setRowSelectionInterval(2, 2);
		assertEquals(Set.of(((ListTableModel) deps.getModel()).getRowAt(2)), viewer.getSelectedViewer().getSelectedItems());

		// Picking a row in the Items list marks that node selected in the graph.
		viewer.getTabs().setSelectedIndex(0);
		items.setRowSelectionInterval(0, 0);
		// execute is what passes the picked Items row to the controller. A selection state of 1 is
		// then read from the graph fact found for that row's node data.
		viewer.getSelectedViewer().execute(null);
		Object item = ((NodeKey) ((ListTableModel) items.getModel()).getRowAt(0)).data;
		assertEquals(1, ((GraphFact) controller.getSelection().getGraph().find(item)).getFactFlags().getSelectionState());
	}
}
