/*
 * Builds a LayeringSystem of three models, a, b and c, each with one layer holding one cell
 * pattern, installs it in a browser's layering manager and opens a DiagramSelectorWindowlet on it.
 * With the last row selected, a DiagramChangeOp removes model 2 from the set. The test then checks
 * that the tracker and the table both move their selection to row 1. The tracker's model is read
 * only after onProjectOpened and then handed to the table model.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.ops.DiagramChangeOp;
import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.widgets.actions.ManagedAction;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The diagram list of the loaded architecture keeps a selection: when the selected last diagram is
 * taken out, the one before it is selected, in the table too.
 */
class DiagramSelectorWindowletTest {

	@Test
	void removingTheSelectedLastDiagramSelectsTheOneBefore() throws Exception {
		// Each model is named after its letter, and its one cell matches that letter's package, as
		// in "a.*".
		LayeringSystem sys = new LayeringSystem('.', false);
		for (String name : new String[] { "a", "b", "c" }) {
			Model m = sys.addModel();
			m.setName(name);
			m.addLayer().addCell().setPatternText(name + ".*");
		}
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		// One proxy serves as both navigator and actions provider, answering getAction with a
		// "navigate" action.
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(),
				"getNavigator", navigator, "getActions", navigator), ClientContext.class);
		S101Gui app = application(pack);

		DiagramSelectorWindowlet[] w = new DiagramSelectorWindowlet[1];
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			browser.getLayeringManager().setSystem(sys);
			w[0] = new DiagramSelectorWindowlet(new RegionalController(browser), null);
			// After onProjectOpened, tracker.model is the layering set that the table is given
			// next.
			w[0].getTracker().onProjectOpened(null);
			w[0].tableModel.setLayeringSet(w[0].getTracker().model);
			// Row 2 is the last of the three diagrams.
			w[0].table.getSelectionModel().setSelectionInterval(2, 2);
		});
		DiagramSelectionTracker tracker = w[0].getTracker();
		LayeringSet set = tracker.model;
		assertSame(set.getRuntime(2), tracker.getSelectedElement());

		// Applying the op returns null here, and the set shrinks from three to two.
		assertNull(set.apply(new DiagramChangeOp(set, set.getModel(2), false)));
		// An empty event-thread task flushes the events queued by the change, so the table has
		// updated before it is read.
		SwingUtilities.invokeAndWait(() -> {
		});

		assertEquals(2, set.size());
		// The selection moves from the removed row 2 to row 1, the new last row, in the tracker
		// and in the table.
		assertEquals(1, tracker.getSelectedRow());
		assertSame(set.getRuntime(1), tracker.getSelectedElement());
		assertEquals(2, w[0].table.getRowCount());
		assertEquals(1, w[0].table.getSelectedRow());
	}
}
