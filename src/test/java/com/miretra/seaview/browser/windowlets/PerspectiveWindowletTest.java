/*
 * Checks that a perspective windowlet built from a small XML configuration makes one region per
 * perspective, with one Shown window made per perspective. Shown records each instance in a static
 * list, so the test can look at the region and configuration element each window received. The
 * toolbar buttons are read and clicked on the event thread, and the chosen region is checked both
 * in the perspective set and in the browser.
 */
package com.miretra.seaview.browser.windowlets;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.widgets.windowing.WindowletHost;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * The perspective windowlet makes one region per configured perspective, each window in it made
 * with that region (showing the hierarchy the perspective names); its toolbar lists the perspectives and switches between them, the browser
 * following the region shown.
 */
class PerspectiveWindowletTest {

	/** A window of a perspective: records the region and configuration it was made with. */
	public static class Shown implements com.miretra.widgets.windowing.Windowlet {
		/**
		 * Shared by all instances and filled by the constructor. The test clears it before
		 * building the windowlet, so the indices match the order of the perspectives.
		 */
		static final List<Shown> made = new ArrayList<Shown>();
		final RegionalController region;
		final Element config;

		public Shown(RegionalController region, Element config) {
			this.region = region;
			this.config = config;
			made.add(this);
		}

		public Component getComponent() {
			// The label shows the title attribute of the element the window was made with. The
			// element for "Metrics" gives a JLabel reading "Metrics".
			return new JLabel(config.getAttributeValue("title"));
		}

		public void setFrame(WindowletHost host) {
		}

		public void activate() {
		}

		public void optionsAvailable(String id) {
		}

		public void setMaximized(boolean maximized) {
		}
	}

	/**
	 * For "Metrics" this builds <perspective id="metrics" name="Metrics"><frame
	 * id="metrics"><windowlet title="Metrics" class="…Shown"/></frame></perspective>. The class
	 * attribute is the class name of Shown, so Shown is the window the perspective contains.
	 */
	private static Element perspective(String name) {
		Element windowlet = new Element("windowlet").setAttribute("title", name).setAttribute("class", Shown.class.getName());
		Element frame = new Element("frame").setAttribute("id", name.toLowerCase()).addContent(windowlet);
		return new Element("perspective").setAttribute("id", name.toLowerCase()).setAttribute("name", name).addContent(frame);
	}

	@Test
	void listsItsPerspectivesAndSwitchesBetweenThem() throws Exception {
		Element config = new Element("window").addContent(
				new Element("perspectives").addContent(perspective("Structure"))
						.addContent(perspective("Metrics").setAttribute("hierarchy", "packages")));
		ViewRoot packages = new ViewRoot("packages", '.', null);
		Object loader = answering(Map.of(), com.miretra.seaview.ProjectLoader.class);
		// findViewRoot answers every request with the packages root, and getProjectLoader gives an
		// empty loader proxy. Every other call on the pack falls back to the defaults of
		// answering.
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("findViewRoot", packages, "getProjectLoader", loader),
				ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new com.miretra.widgets.actions.ActionFactory(), true);
		Shown.made.clear();

		List<String> listed = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window(pack), false, null);
			PerspectiveWindowlet windowlet = new PerspectiveWindowlet(config, null, browser);
			// The toolbar is expected to hold only buttons, one per perspective, in the order of
			// the configuration.
			for (Component c : windowlet.toolbar.getComponents())
				listed.add(((AbstractButton) c).getText());

			// One window per perspective, each made with its own element and its perspective's region.
			assertEquals(2, Shown.made.size());
			assertEquals("Metrics", Shown.made.get(1).config.getAttributeValue("title"));
			assertNotSame(Shown.made.get(0).region, Shown.made.get(1).region);
			// A perspective naming a hierarchy has its region show that hierarchy.
			assertSame(packages, Shown.made.get(1).region.getHiViewSpec());
			// A perspective without a hierarchy attribute gives its region no view specification.
			assertSame(null, Shown.made.get(0).region.getHiViewSpec());
			// The first perspective is current before any click.
			assertSame(Shown.made.get(0).region, windowlet.perspectives.getCurrentFrame().getRegionalController());

			((AbstractButton) windowlet.toolbar.getComponent(1)).doClick();
			assertSame(Shown.made.get(1).region, windowlet.perspectives.getCurrentFrame().getRegionalController());
			assertSame(Shown.made.get(1).region, browser.getCurrentRegionalController());
			// The perspective set's own selector shows the same choice.
			assertTrue(((AbstractButton) windowlet.perspectives.getPerspectivePanel().getSelector().getComponent(1)).isSelected());
			// After the switch, the configuration element has a location child.
			assertTrue(config.getChild("location") != null);
		});
		assertEquals(List.of("Structure", "Metrics"), listed);
	}
}
