package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.ops.DiagramChangeOp;
import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.icons.IconDef;
import com.miretra.widgets.icons.IconFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sun.reflect.ReflectionFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The diagram list of the loaded architecture keeps a selection: when the selected last diagram is
 * taken out, the one before it is selected, in the table too.
 */
class DiagramSelectorWindowletTest {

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
		return Proxy.newProxyInstance(DiagramSelectorWindowletTest.class.getClassLoader(), types, h);
	}

	/** The application object made without its start-up (options, licence): only its pack is set. */
	private static S101Gui application(ClientLanguagePack pack) throws Exception {
		Constructor<?> bare = ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(S101Gui.class, Object.class.getDeclaredConstructor());
		S101Gui app = (S101Gui) bare.newInstance();
		Field languagePack = S101.class.getDeclaredField("languagePack");
		languagePack.setAccessible(true);
		languagePack.set(app, pack);
		return app;
	}

	@Test
	void removingTheSelectedLastDiagramSelectsTheOneBefore() throws Exception {
		LayeringSystem sys = new LayeringSystem('.', false);
		for (String name : new String[] { "a", "b", "c" }) {
			Model m = sys.addModel();
			m.setName(name);
			m.addLayer().addCell().setPatternText(name + ".*");
		}
		IconDef icon = (IconDef) answering(Map.of("getImageIcon", new ImageIcon()), IconDef.class);
		IconFactory icons = (IconFactory) answering(Map.of("getIconDef", icon), IconFactory.class);
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons), ClientLanguagePack.class);
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(),
				"getNavigator", navigator, "getActions", navigator), ClientContext.class);
		S101Gui app = application(pack);

		DiagramSelectorWindowlet[] w = new DiagramSelectorWindowlet[1];
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			browser.getLayeringManager().setSystem(sys);
			w[0] = new DiagramSelectorWindowlet(new RegionalController(browser), null);
			w[0].getTracker().onProjectOpened(null);
			w[0].tableModel.setLayeringSet(w[0].getTracker().model);
			w[0].table.getSelectionModel().setSelectionInterval(2, 2);
		});
		DiagramSelectionTracker tracker = w[0].getTracker();
		LayeringSet set = tracker.model;
		assertSame(set.getRuntime(2), tracker.getSelectedElement());

		assertNull(set.apply(new DiagramChangeOp(set, set.getModel(2), false)));
		SwingUtilities.invokeAndWait(() -> {
		});

		assertEquals(2, set.size());
		assertEquals(1, tracker.getSelectedRow());
		assertSame(set.getRuntime(1), tracker.getSelectedElement());
		assertEquals(2, w[0].table.getRowCount());
		assertEquals(1, w[0].table.getSelectedRow());
	}
}
