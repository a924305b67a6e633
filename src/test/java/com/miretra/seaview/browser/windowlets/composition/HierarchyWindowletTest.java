/*
 * Builds two classes in packages p and q. On the Swing thread it creates a browser controller and
 * stores it in the application's private browserController field by reflection, then opens the
 * view in the hierarchy windowlet and reads the names of the tree root's children. A popup event
 * whose value is the first child (package p) is handed to the exclude menu action, and the labels
 * of the items it adds to a fresh popup menu are collected and asserted.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.ModelTreeNode;
import com.miretra.seaview.browser.common.exclude.ExcludeMenuAction;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The hierarchy windowlet shows the opened model as a tree (packages p and q under the root), and
 * its popup offers "Exclude from model" for a package.
 */
class HierarchyWindowletTest {

	@Test
	void showsTheHierarchyAndOffersTheExclude() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("q.B"));
		a.addEdgeTo(b);
		HiViewContext context = context(graph);

		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getMenuTitles", new String[] { "Package" }), ClientLanguagePack.class);
		ClientContext window = window(pack);
		// The application object without its start-up (options, licence): its pack and window only.
		S101Gui app = application(pack);
		app.setActionFactory(new com.miretra.widgets.actions.ActionFactory(), true);

		List<String> shown = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				BrowserController browser = new BrowserController(app, window, false, null);
				// The application is built without its start-up and has no browser controller, so
				// the one created here is placed in its private field by reflection.
				Field controller = S101Gui.class.getDeclaredField("browserController");
				controller.setAccessible(true);
				controller.set(app, browser);
				RegionalController region = new RegionalController(browser);
				HierarchyWindowlet hierarchy = new HierarchyWindowlet(region, null);
				hierarchy.hiViewOpened(context);
				// The windowlet's content is a scroll pane whose viewport shows the tree; the tree
				// is read right after hiViewOpened, with no wait.
				JTree tree = (JTree) ((JScrollPane) hierarchy.getContent()).getViewport().getView();
				TreeNode root = (TreeNode) tree.getModel().getRoot();
				for (int i = 0; i < root.getChildCount(); i++)
					shown.add(((ModelTreeNode) root.getChildAt(i)).getModelNode().getName(false));
				JPopupMenu menu = new JPopupMenu();
				// As the popup handler of the tree hands it on: the clicked node is the event's value.
				com.miretra.widgets.popup.PopupEvent click = new com.miretra.widgets.popup.PopupEvent(null, null);
				click.setValue(root.getChildAt(0));
				// The menu starts empty, so every item counted was added by the exclude action for
				// package p.
				new ExcludeMenuAction(region).addMenuItems(menu, click);
				for (int i = 0; i < menu.getComponentCount(); i++)
					items.add(((javax.swing.JMenuItem) menu.getComponent(i)).getText());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(List.of("p", "q"), shown);
		assertEquals(List.of("Exclude from model"), items);
	}
}
