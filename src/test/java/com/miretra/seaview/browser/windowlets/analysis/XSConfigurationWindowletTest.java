package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.ThresholdMetric;
import com.miretra.seaview.application.BaseApplication;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.seaview.metrics.config.XSConfigTable;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.icons.IconDef;
import com.miretra.widgets.icons.IconFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import sun.reflect.ReflectionFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The XS configuration windowlet applies the configuration it shows as the window's
 * "xs-threshold-metric"; a threshold edited in edit mode is applied once edit mode is left.
 */
class XSConfigurationWindowletTest {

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
		return Proxy.newProxyInstance(XSConfigurationWindowletTest.class.getClassLoader(), types, h);
	}

	/** The application of a window without its start-up (options, licence): its pack, maps and actions only. */
	private static S101Gui application(ClientLanguagePack pack) throws Exception {
		Constructor<?> bare = ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(S101Gui.class, Object.class.getDeclaredConstructor());
		S101Gui app = (S101Gui) bare.newInstance();
		set(S101.class, app, "languagePack", pack);
		set(BaseApplication.class, app, "attributes", new HashMap<String, Object>());
		set(BaseApplication.class, app, "services", new HashMap<Class<?>, Object>());
		app.setActionFactory(new ActionFactory(), false);
		return app;
	}

	private static void set(Class<?> owner, Object o, String name, Object value) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static XSConfigTable findTable(Component c) {
		if (c instanceof XSConfigTable)
			return (XSConfigTable) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				XSConfigTable t = findTable(child);
				if (t != null)
					return t;
			}
		return null;
	}

	private static double fatThreshold(S101Gui app) {
		MetricSet set = (MetricSet) ((ThresholdMetric) app.getUserObject("xs-threshold-metric")).getMetric();
		return set.get(0).getThreshold();
	}

	@Test
	void appliesAnEditedThresholdWhenEditModeIsLeft() throws Exception {
		IconDef icon = (IconDef) answering(Map.of("getImageIcon", new ImageIcon()), IconDef.class);
		IconFactory icons = (IconFactory) answering(Map.of("getIconDef", icon), IconFactory.class);
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons), ClientLanguagePack.class);
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(
				Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(), "getNavigator", navigator), ClientContext.class);
		S101Gui app = application(pack);
		try (InputStream in = getClass().getResourceAsStream("/conf/xs.xml")) {
			app.registerService(MetricList.class, new MetricList(null, null, new SAXBuilder().build(in).getRootElement()));
		}

		List<Double> thresholds = new ArrayList<Double>();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			XSConfigurationWindowlet windowlet = new XSConfigurationWindowlet(new RegionalController(browser), null);
			thresholds.add(fatThreshold(app));
			JMenuItem editMode = windowlet.getToolBarMenu().getMenu(0).getItem(0);
			editMode.doClick(0);
			findTable(windowlet.getComponent()).setValueAt(Integer.valueOf(50), 0, 3);
			thresholds.add(fatThreshold(app));
			editMode.doClick(0);
			thresholds.add(fatThreshold(app));
		});
		assertEquals(List.of(120.0, 120.0, 50.0), thresholds);
	}
}
