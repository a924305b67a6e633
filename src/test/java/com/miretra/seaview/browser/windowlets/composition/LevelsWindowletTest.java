/*
 * Builds four classes in which p.A and p.B use each other, p.B uses q.C and q.C uses q.D, and
 * opens them in the levels windowlet. A windowlet element configures it with a Class level and a
 * Package level. The browser's private modelLoader is set to a fixture project so the windowlet
 * finds an open project without the project-open steps. The levels are computed in the background,
 * so the test reads the private tableModel by reflection and polls it until rows appear.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.structure.ScopeRegistry;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.actions.ActionFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.project;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The levels windowlet lists the levels of the opened model, highest first: the packages p and q
 * (no cycle, connected), then the classes, of which p.A and p.B use each other (half of the four
 * classes tangled) and all have a dependency (cohesion 100%).
 */
class LevelsWindowletTest {

	@Test
	void listsTheLevelsOfTheModel() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("q.D"));
		// The edges a to b and b to a form the class-level cycle. b to c crosses from p to q, so
		// the package level has the single edge p to q and no cycle.
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		b.addEdgeTo(c);
		c.addEdgeTo(d);
		HiViewContext context = context(graph);

		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons(),
				"getScopeResolver", new ScopeRegistry(), "getMenuTitles", new String[] { "Package" }),
				ClientLanguagePack.class);
		ClientContext window = window(pack);
		// The application object without its start-up (options, licence): its pack and actions only.
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		ModelLoader project = project(pack, context, "levels");
		// Each level element gives a name and an icon file, listed Class first and Package second,
		// while the table lists the highest level first.
		Element config = new Element("windowlet")
				.addContent(new Element("level").setAttribute("name", "Class").setAttribute("icon", "class.gif"))
				.addContent(new Element("level").setAttribute("name", "Package").setAttribute("icon", "folder.gif"));

		LevelsWindowlet[] levels = new LevelsWindowlet[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				BrowserController browser = new BrowserController(app, window, false, null);
				// The open project, without the project-open steps (layerings, ...) this test is not about.
				Field loader = BrowserController.class.getDeclaredField("modelLoader");
				loader.setAccessible(true);
				loader.set(browser, project);
				RegionalController region = new RegionalController(browser);
				levels[0] = new LevelsWindowlet(region, config);
				levels[0].hiViewOpened(context);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Field tableModel = LevelsWindowlet.class.getDeclaredField("tableModel");
		tableModel.setAccessible(true);
		// tableModel is private, so reflection fetches the LevelTableModel the windowlet fills
		// once the background work ends.
		LevelTableModel model = (LevelTableModel) tableModel.get(levels[0]);
		List<String> rows = new ArrayList<String>();
		// The levels are computed in the background, then shown on the Swing thread.
		for (int wait = 0; wait < 100 && rows.isEmpty(); wait++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				// Column 0 goes through its column spec's display text and columns 1 to 3 are
				// appended as they are, so each row becomes one space-joined string.
				for (int r = 0; r < model.getRowCount(); r++)
					rows.add(model.getColumnSpec(0).getDisplayText(model.getValueAt(r, 0)) + " " + model.getValueAt(r, 1)
							+ " " + model.getValueAt(r, 2) + " " + model.getValueAt(r, 3));
			});
		}
		// For packages: two items, connected (1.0) and with no cycle (0.0). For classes: four
		// items, all with a dependency (1.0), and p.A and p.B tangled, 2 of 4 giving 0.5.
		assertEquals(List.of("Package level 1 2 1.0 0.0", "Class 4 1.0 0.5"), rows);
	}
}
