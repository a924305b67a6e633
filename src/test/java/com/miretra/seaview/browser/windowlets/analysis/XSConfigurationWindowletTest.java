/*
 * Builds an application without its start-up, registers the XS metric list as a service, and
 * drives the configuration windowlet on the event thread. Edit mode is toggled through the first
 * toolbar menu item, a threshold is typed into the table's spinner cell and committed with Enter,
 * then edit mode is toggled off. After construction, after the commit and after leaving edit mode,
 * fatThreshold reads the first metric's threshold from the MetricSet behind the application's
 * "xs-threshold-metric" user object. The three readings show the typed value taking effect only on
 * leaving edit mode.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.ThresholdMetric;
import com.miretra.seaview.application.BaseApplication;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.seaview.metrics.config.XSConfigTable;
import com.miretra.widgets.actions.ActionFactory;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The XS configuration windowlet applies the configuration it shows as the window's
 * "xs-threshold-metric"; a threshold typed into its cell in edit mode is applied once edit mode is
 * left.
 */
class XSConfigurationWindowletTest {

	/** The application of a window without its start-up (options, licence): its pack, maps and actions only. */
	private static S101Gui application(ClientLanguagePack pack) throws Exception {
		// The fixture's application is given fresh, empty attribute and service maps through
		// reflection, so getUserObject and registerService work on maps of this test's own.
		S101Gui app = WindowletFixture.application(pack);
		set(BaseApplication.class, app, "attributes", new HashMap<String, Object>());
		set(BaseApplication.class, app, "services", new HashMap<Class<?>, Object>());
		app.setActionFactory(new ActionFactory(), false);
		return app;
	}

	/**
	 * The field is looked up on owner, not on o's class, since getDeclaredField only finds fields
	 * declared by that exact class.
	 */
	private static void set(Class<?> owner, Object o, String name, Object value) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/**
	 * Depth-first search for the first XSConfigTable in component order, or null when there is
	 * none.
	 */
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
		// The casts expect the user object to be a ThresholdMetric over a MetricSet; get(0) is the
		// first metric of the set.
		MetricSet set = (MetricSet) ((ThresholdMetric) app.getUserObject("xs-threshold-metric")).getMetric();
		return set.get(0).getThreshold();
	}

	@Test
	void appliesAThresholdTypedInEditModeWhenEditModeIsLeft() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		ClientContext window = window(pack);
		S101Gui app = application(pack);
		// The list is registered before the windowlet is built, and the first reading is taken
		// right after construction.
		app.registerService(MetricList.class, WindowletFixture.xsConfig());

		List<Double> thresholds = new ArrayList<Double>();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			XSConfigurationWindowlet windowlet = new XSConfigurationWindowlet(new RegionalController(browser), null);
			// First reading, 120, taken straight after construction, before any edit.
			thresholds.add(fatThreshold(app));
			// Menu 0, item 0 of the toolbar menu is the edit-mode toggle; doClick(0) clicks it
			// without a press delay.
			JMenuItem editMode = windowlet.getToolBarMenu().getMenu(0).getItem(0);
			editMode.doClick(0);
			// the threshold typed into its cell, ended with Enter
			XSConfigTable table = findTable(windowlet.getComponent());
			// Row 0, column 3 is the threshold cell of the first metric.
			table.editCellAt(0, 3);
			// The cell's editor is a JSpinner; typing goes into the text field of its default
			// editor.
			JFormattedTextField typed = ((JSpinner.DefaultEditor) ((JSpinner) table.getEditorComponent()).getEditor()).getTextField();
			typed.setText("50");
			// postActionEvent fires the field's action as Enter would, committing the text "50" to
			// the cell.
			typed.postActionEvent();
			// Second reading is still 120: the cell holds 50, but edit mode has not been left.
			thresholds.add(fatThreshold(app));
			editMode.doClick(0);
			// Third reading is 50, applied when edit mode was toggled off.
			thresholds.add(fatThreshold(app));
		});
		assertEquals(List.of(120.0, 120.0, 50.0), thresholds);
	}
}
