/*
 * Opens CompositionGraphWindowlet in a visible frame, navigated to the root of a graph with two
 * packages, and waits for both package nodes to be drawn. It then dispatches a synthetic
 * right-button press at the centre of package q's node. The popup that opens is taken from the
 * MenuSelectionManager's selected path. Its "Copy to clipboard" item is clicked and the items of
 * its "Exclude from project" action are read. The browser's private modelLoader field is set by
 * reflection to a fixture project before the region is built. The popup is closed and the frame
 * disposed in finally, and the assertions run only after that cleanup.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.project;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.Labeler;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.util.pattern.Rule;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ItemAction;
import com.miretra.widgets.graph.diagram.DiagramCanvas;
import com.miretra.widgets.graph.diagram.DiagramNode;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A right-click on a node of the dependency graph (package q, not selected before) opens the popup
 * menu for that node: its "Exclude from project" entry acts on q's model node, and its "Copy to
 * clipboard" entry puts the diagram on the clipboard as an image.
 */
class GraphPopupTest {

	@Test
	void aRightClickOnAGraphNodeOpensItsExcludeAndCopyEntries() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		a.addEdgeTo(graph.addNode(new Unit("q.B"))).setWeight(2);
		HiViewContext context = context(graph);
		// Besides the icons, the pack answers getLabeler and getRule with answering proxies that
		// have no mapped methods.
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons(), "getLabeler",
				answering(Map.of(), Labeler.class), "getRule", answering(Map.of(), Rule.class)), ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		CompositionGraphWindowlet[] windowlet = new CompositionGraphWindowlet[1];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window(pack), false, null);
			try {
				// The field is set through reflection, and any reflection failure is rethrown
				// unchecked because the Runnable cannot throw a checked exception.
				Field loader = BrowserController.class.getDeclaredField("modelLoader");
				loader.setAccessible(true);
				loader.set(browser, project(pack, context, "graph"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			RegionalController region = new RegionalController(browser);
			windowlet[0] = new CompositionGraphWindowlet(region, null);
			windowlet[0].hiViewOpened(context);
			region.broadcastNavigation(new BrowserEvent(this, context.root));
			// The frame is sized and made visible because Swing only shows a popup over a
			// component that is on screen.
			frame.add(windowlet[0].getContent());
			frame.setSize(600, 400);
			frame.setVisible(true);
		});
		DiagramCanvas canvas = (DiagramCanvas) ((DiagramWindowlet) windowlet[0].getDiagram()).getGraphComponent();
		// Waits up to 100 times 50 ms for both package nodes before clicking.
		for (int wait = 0; wait < 100 && canvas.getNodes().size() < 2; wait++)
			Thread.sleep(50);
		Object[] clicked = new Object[1];
		JPopupMenu[] menu = new JPopupMenu[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				// q's node is found by its model node's name; get() throws if it was not drawn,
				// failing the test.
				DiagramNode q = canvas.getNodes().stream().filter(n -> "q".equals(n.getGraphNode().getModelNode().getName())).findFirst().get();
				clicked[0] = q.getGraphNode().getModelNode();
				// The node's global bounds pass through the camera into canvas-local coordinates,
				// so the press lands on the node whatever pan or zoom the layout left.
				Rectangle2D at = canvas.getCanvas().getCamera().viewToLocal(q.getGlobalFullBounds());
				// A press with button 3 and popupTrigger set to true, at the node's centre, with a
				// click count of 1.
				canvas.getCanvas().dispatchEvent(new MouseEvent(canvas.getCanvas(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
						(int) at.getCenterX(), (int) at.getCenterY(), 1, true, MouseEvent.BUTTON3));
			});
			// The popup is read in a later event-thread task, after the press has been handled;
			// the first element of the selected path is taken as the popup menu.
			SwingUtilities.invokeAndWait(() -> menu[0] = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
			// The clipboard is set to an empty string first, so an image flavor afterwards can
			// only come from the copy entry.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
			SwingUtilities.invokeAndWait(() -> item(menu[0], "Copy to clipboard").doClick());
		} finally {
			// Clearing the selected path closes the popup; doing it in finally means a failed
			// click leaves no popup or frame open.
			SwingUtilities.invokeAndWait(() -> {
				MenuSelectionManager.defaultManager().clearSelectedPath();
				frame.dispose();
			});
		}
		// The exclude action acts on q's model node alone, although q was not selected before the
		// right-click.
		assertArrayEquals(new Object[] { clicked[0] }, ((ItemAction) item(menu[0], "Exclude from project").getAction()).getItems());
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
	}

	/**
	 * Returns the first menu component that is a JMenuItem with exactly this text; get() throws if
	 * there is none, failing the test.
	 */
	private static JMenuItem item(JPopupMenu menu, String text) {
		return (JMenuItem) java.util.Arrays.stream(menu.getComponents())
				.filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())).findFirst().get();
	}
}
