package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.ModelTreeNode;
import com.miretra.seaview.browser.common.exclude.ExcludeMenuAction;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.widgets.actions.ManagedAction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import sun.reflect.ReflectionFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The hierarchy windowlet shows the opened model as a tree (packages p and q under the root), and
 * its popup offers "Exclude from model" for a package.
 */
class HierarchyWindowletTest {

	private static final class Unit implements XbElement {
		final String name;

		Unit(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name.substring(name.lastIndexOf('.') + 1);
		}

		@Override
		public String getQualifiedName() {
			return name;
		}

		@Override
		public boolean isModified() {
			return false;
		}

		@Override
		public boolean isRemoved() {
			return false;
		}

		@Override
		public Object getKey() {
			return name;
		}
	}

	/** An object of the interfaces answering the named methods from the map, defaults as written. */
	private static Object answering(Map<String, Object> answers, Class<?>... types) {
		InvocationHandler h = (proxy, m, args) -> {
			if (answers.containsKey(m.getName()))
				return answers.get(m.getName());
			if (m.isDefault())
				return InvocationHandler.invokeDefault(proxy, m, args);
			if (m.getReturnType() == boolean.class)
				return false;
			if (m.getReturnType() == int.class)
				return 0;
			return null;
		};
		return Proxy.newProxyInstance(HierarchyWindowletTest.class.getClassLoader(), types, h);
	}

	@Test
	void showsTheHierarchyAndOffersTheExclude() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("q.B"));
		a.addEdgeTo(b);
		HiViewContext context = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (NodeKey key : graph.getNodes())
			context.root.addChild(new EntityNode(key));
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);

		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getMenuTitles", new String[] { "Package" }), ClientLanguagePack.class);
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(
				Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(), "getNavigator", navigator), ClientContext.class);
		// The application object without its start-up (options, licence): its pack and window only.
		Constructor<?> bare = ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(S101Gui.class, Object.class.getDeclaredConstructor());
		S101Gui app = (S101Gui) bare.newInstance();
		Field languagePack = S101.class.getDeclaredField("languagePack");
		languagePack.setAccessible(true);
		languagePack.set(app, pack);
		app.setActionFactory(new com.miretra.widgets.actions.ActionFactory(), true);

		List<String> shown = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				BrowserController browser = new BrowserController(app, window, false, null);
				Field controller = S101Gui.class.getDeclaredField("browserController");
				controller.setAccessible(true);
				controller.set(app, browser);
				RegionalController region = new RegionalController(browser);
				HierarchyWindowlet hierarchy = new HierarchyWindowlet(region, null);
				hierarchy.hiViewOpened(context);
				JTree tree = (JTree) ((JScrollPane) hierarchy.getContent()).getViewport().getView();
				TreeNode root = (TreeNode) tree.getModel().getRoot();
				for (int i = 0; i < root.getChildCount(); i++)
					shown.add(((ModelTreeNode) root.getChildAt(i)).getModelNode().getName(false));
				JPopupMenu menu = new JPopupMenu();
				// As the popup handler of the tree hands it on: the clicked node is the event's value.
				com.miretra.widgets.popup.PopupEvent click = new com.miretra.widgets.popup.PopupEvent(null, null);
				click.setValue(root.getChildAt(0));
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
