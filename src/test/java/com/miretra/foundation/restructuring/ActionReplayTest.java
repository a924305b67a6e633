/*
 * Builds a small folder tree through a HiViewContext and records restructurings on it: move,
 * rename, group, delete, hide and tidy. Some recordings go through saveAndLoad, a round trip
 * through JDOM XML, and are then applied to a second tree that model() builds from scratch. Each
 * test makes its own trees, so no state is shared between tests, and at() looks items up by name
 * path. The replayed changes land on different object instances than the ones they were recorded
 * on, and the failing-move test reports the missing item by its path.
 */
package com.miretra.foundation.restructuring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.actionlist.ActionList;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.RestructureAction;
import com.miretra.foundation.restructuring.actions.RestructureActions;
import com.miretra.foundation.restructuring.history.ActionSet;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.restructuring.history.PlacementSource;
import com.miretra.foundation.restructuring.plan.RestructurePlan;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

/**
 * Recording restructuring actions on a codemap, storing them as actions.xml and replaying them on a
 * freshly built model.
 */
class ActionReplayTest {

	/** root: a (x, y), b */
	private static DefaultKeys model() {
		// Only the root and the folders added under it are used here; the other context arguments
		// are left null.
		HiViewContext view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		// The tree every test relies on: a holds x and y, and b starts empty. So moving a/x into b
		// yields b/x, and b's child count tells whether a move ran.
		HiViewObject a = view.root.addFolder("a");
		a.addFolder("x");
		a.addFolder("y");
		view.root.addFolder("b");
		return view.getKeys();
	}

	/**
	 * Walks the path one name per level from the root and returns null as soon as a name is
	 * missing, so tests can assert absence with assertNull. If two siblings share a name, the last
	 * one wins, and an empty path returns the root itself.
	 */
	private static HiViewObject at(DefaultKeys keys, String... path) {
		HiViewObject n = keys.getRoot();
		for (String name : path) {
			HiViewObject next = null;
			for (HiViewObject c : n.getChildren())
				if (c.getName().equals(name))
					next = c;
			if (next == null)
				return null;
			n = next;
		}
		return n;
	}

	/**
	 * Wraps the history's XML in a "restructuring" element, writes it to a string and parses it
	 * back. The returned set therefore holds only what the XML carries, and no reference to the
	 * recorded objects.
	 */
	private static ActionSet saveAndLoad(OperationHistory history) throws Exception {
		Element r = new Element("restructuring");
		r.addContent(history.toXml());
		String xml = new XMLOutputter().outputString(r);
		return new ActionSet(new SAXBuilder().build(new StringReader(xml)).getRootElement());
	}

	@Test
	void recordedActionsSurviveXmlAndReplayOnANewModel() throws Exception {
		DefaultKeys keys = model();
		OperationHistory history = new OperationHistory("list");
		// add returns null when the operation is accepted, and an error string when it is refused
		// (see renamingOntoASiblingsNameIsRefused).
		assertNull(history.add(keys, RestructuringFactory.createMove(at(keys, "a", "x"), at(keys, "b")), null));
		assertNull(history.add(keys, Restructurings.rename(at(keys, "a", "y"), "z"), null));
		// By now b already contains x from the move, so the path g/b/x checks that the move and
		// the grouping both took effect, in that order.
		assertNull(history.add(keys, Restructurings.group(Arrays.asList(at(keys, "b")), "g"), null));
		assertNotNull(at(keys, "g", "b", "x"));

		ActionSet loaded = saveAndLoad(history);
		assertTrue(loaded.isAvailable());
		assertEquals(3, loaded.getHistory().size());

		DefaultKeys fresh = model();
		loaded.getHistory().apply(fresh, null, null);
		assertNotNull(at(fresh, "g", "b", "x"));
		assertNotNull(at(fresh, "a", "z"));
		// a/x is gone because it moved, and a/y is gone because it is now a/z.
		assertNull(at(fresh, "a", "x"));
		assertNull(at(fresh, "a", "y"));
	}

	@Test
	void anActionWhoseItemIsGoneIsReportedAndNotApplied() throws Exception {
		DefaultKeys keys = model();
		ActionList list = new ActionList("list");
		list.add(keys, RestructuringFactory.createMove(at(keys, "a", "x"), at(keys, "b")), null);
		list.add(keys, RestructuringFactory.createDelete(Collections.singletonList(at(keys, "a", "y"))), null);
		// The list is rebuilt from the XML of the reloaded history, so it goes through two rounds
		// of serialisation.
		ActionList loaded = new ActionList(saveAndLoad(list).getHistory().toXml());

		DefaultKeys fresh = model();
		// Removing a/x before replay leaves the move with no item to act on.
		at(fresh, "a", "x").remove();
		loaded.apply(fresh, null, null);

		Operation move = loaded.get(0);
		// The failed move keeps its problem text and is not applied, yet the delete after it still
		// runs, so one failure does not stop the list. The delete leaves a/y in place but hidden.
		assertTrue(!move.isApplied() && move.getProblem().contains("Cannot find a/x"), move.getProblem());
		assertTrue(loaded.get(1).isApplied());
		assertTrue(at(fresh, "a", "y").isHidden());
		// b is still empty, which confirms the failed move changed nothing.
		assertEquals(0, at(fresh, "b").getChildren().size());

		// Dropping the operation that could not be applied leaves only the delete: 2 becomes 1.
		loaded.removeObsolete();
		assertEquals(1, loaded.size());
	}

	@Test
	void aListStoredWithoutAViewNameIsReplayed() throws Exception {
		DefaultKeys keys = model();
		ActionList list = new ActionList("list");
		list.add(keys, RestructuringFactory.createMove(at(keys, "a", "x"), at(keys, "b")), null);
		Element stored = saveAndLoad(list).getHistory().toXml();
		// With the "hiview" attribute removed, the stored list must still load and apply.
		stored.removeAttribute("hiview");

		DefaultKeys fresh = model();
		new ActionList(stored).apply(fresh, null, null);
		assertNotNull(at(fresh, "b", "x"));
	}

	@Test
	void undoPutsAMovedItemBackAndRedoMovesItAgain() throws Exception {
		DefaultKeys keys = model();
		OperationHistory history = new OperationHistory("list");
		HiViewObject x = at(keys, "a", "x");
		history.add(keys, RestructuringFactory.createMove(x, at(keys, "b")), null);

		// A placement source that reports itself disabled and captures an empty map; undo and redo
		// are given it in place of a real layout.
		PlacementSource layout = new PlacementSource() {
			public NodePlacer capture(DefaultKeys k, Object hint) {
				return new NodePlacer(new HashMap<Object, Object>());
			}

			public boolean isEnabled() {
				return false;
			}

			public int getFrequency() {
				return 0;
			}
		};
		assertNull(history.undo(keys, layout));
		// x is the same object that was moved, now back under a.
		assertSame(at(keys, "a"), x.getParent());
		assertTrue(history.canRedo());
		assertNull(history.redo(keys, layout));
		assertSame(at(keys, "b"), x.getParent());
	}

	@Test
	void aChartSetChangesEachNewViewItIsAppliedTo() {
		DefaultKeys first = model();
		// This chart ActionSet is a different class from the history ActionSet imported above.
		com.miretra.foundation.restructuring.chart.ActionSet set = new com.miretra.foundation.restructuring.chart.ActionSet("set");
		set.addAction(ActionFactory.createHide(at(first, "a", "y"), false));
		set.apply(new ImageRequest(null, first.getRoot().getContext()), null, null);

		DefaultKeys second = model();
		// The hide was created from the first model's a/y, yet it changes the second model's a/y,
		// so the set is not tied to the object it was made from.
		set.apply(new ImageRequest(null, second.getRoot().getContext()), null, null);
		assertTrue(at(second, "a", "y").isHidden());
	}

	@Test
	void renamingOntoASiblingsNameIsRefused() throws Exception {
		DefaultKeys keys = model();
		OperationHistory history = new OperationHistory("list");
		// Renaming y to x clashes with its sibling x. The error comes back as a string, y keeps
		// its place, and nothing is recorded, so the history size stays 0.
		String error = history.add(keys, Restructurings.rename(at(keys, "a", "y"), "x"), null);
		assertTrue(error.startsWith("Name already exists"), error);
		assertNotNull(at(keys, "a", "y"));
		assertEquals(0, history.size());
	}

	@Test
	void aTidyStepHidesTheEmptyFoldersAndUndoShowsThemAgain() throws Exception {
		DefaultKeys keys = model();
		// Giving b a child keeps it non-empty, so the tidy step spares it.
		HiViewObject item = new EntityNode(new NodeKey(null, "item"));
		at(keys, "b").addChild(item);
		RestructurePlan plan = new RestructurePlan();
		RestructureAction tidy = RestructureActions.tidy();
		tidy.setSelected(true);
		plan.addAction(tidy);
		plan.apply();
		OperationHistory history = new OperationHistory("list");
		// runOn records the tidy step in the history, and the single undo below reverses all of
		// its hides.
		assertNull(plan.runOn(keys, history));

		// x and y are empty folders and get hidden. a then has only hidden children and is hidden
		// too, while b holds the item and stays visible.
		assertTrue(at(keys, "a", "x").isHidden() && at(keys, "a", "y").isHidden() && at(keys, "a").isHidden());
		assertTrue(!at(keys, "b").isHidden() && !item.isHidden());
		// This undo passes no placement source at all.
		assertNull(history.undo(keys, null));
		assertTrue(!at(keys, "a").isHidden() && !at(keys, "a", "x").isHidden());
	}
}
