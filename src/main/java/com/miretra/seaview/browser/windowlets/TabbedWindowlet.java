package com.miretra.seaview.browser.windowlets;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.util.xml.config.ConfigElement;
import com.miretra.widgets.frames.BaseFrame;
import com.miretra.widgets.frames.FrameItem;
import com.miretra.widgets.frames.PerspectiveFrame;
import com.miretra.widgets.frames.PerspectivesConfig;
import com.miretra.widgets.windowing.Windowlet;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom2.Element;

/**
 * TabbedWindowlet - configures a windowlet with multiple "tabs".
 * Features a global title area for common items across all tabs.
 */
public class TabbedWindowlet extends ConfigElement {

	/**
	 * List of tabs defined on construction, in order, left to right.
	 */
	public List<Tab> tabs = new ArrayList<Tab>();

	/** The tabs, as the main windowlet lists them: the same list as {@link #tabs}. */
	public List entries = tabs;
	
	/**
	 * The main windowlet.
	 */
	public MainWindowlet mainWindowlet;


	/**
	 * Frame of the last selected tab, passed to switchFrame as the frame being left. It stays null
	 * until the first tab change.
	 */
	private PerspectiveFrame currentFrame = null;
	
	
	/**
	 * Constructor for TabbedWindowlet.
	 * @param f the frame element.
	 * @param parent the parent.
	 * @param controller the browser controller.
	 */
	public TabbedWindowlet(Element f, ConfigElement parent, BrowserController controller) {
		super(f, parent);
		setContext(controller);
		setOptionsManager(controller.getApplication().getOptionsManager());
	}

	
	/**
	 * A single tab and its perspectives.
	 */
	public class Tab {

		final String title;
		
		final String tooltip;
		
		public PerspectivesConfig perspectives;
		
		/** The tooltip of the tab, as the main windowlet shows it. */
		final String tip;

		/** The tab's perspectives as the content of the tab. */
		public final TabWindowlet windowlet = new TabWindowlet(this);
		
		public Tab(String title, String tooltip) {
			this.title = title;
			this.tooltip = tooltip;
			this.tip = tooltip;
		}
		
		public PerspectiveFrame getFrame() {
			// Follows the perspective set, so the result can change as perspectives are switched.
			return perspectives.getPerspectiveSet().getCurrentFrame();
		}
	}
	
	
	/**
	 * Sets controller and creates the appropriate frames.
	 */
	@Override
	protected void configure(Object controller) {
		BrowserController c = (BrowserController)controller;
		// The parameter types must match the windowlet constructor (RegionalController, Element).
		// initargs is one shared array that the factory refills before each creation.
		Class<?>[] pts = new Class[] {RegionalController.class, Element.class};
		Object[] initargs = new Object[] {null, null};
		
		TabPerspectiveFactory factory = new TabPerspectiveFactory(pts, initargs, c);
		
		// At least one tab is required; otherwise configuration fails with this message.
		List<Element> tabEls = getRequiredChildren("tab", 1, Integer.MAX_VALUE, "Tabbed conf requires at least one tab entry.");
		
		for(int i=0; i<tabEls.size(); i++) {
			Element tabEl = tabEls.get(i);
			
			// Each tab must have exactly one child element, which is then looked up as
			// "perspectives".
			if(tabEl.getChildren().size() != 1)
				throw new com.miretra.util.xml.config.ConfigException("A tab may contain only one, and only one, perspectives child. "
					+ tabEl.getAttributeValue("name") + " does not.");
				
			Tab tab = new Tab(tabEl.getAttributeValue("name"), tabEl.getAttributeValue("tooltip"));
			tabs.add(tab);
			
			// construct the perspective config, using the factory for component creation
			tab.perspectives = new PerspectivesConfig
					(tabEl.getChild("perspectives"), this, factory, "tab" + i, true);
			
			// set up the action factory
			tab.perspectives.setActionFactory(c.getApplication().getActionFactory());
		} // for
		
		// construct the main windowlet 
		mainWindowlet = new MainWindowlet(c, this);
		
		// hook up and switch to the current tab, as needed
		mainWindowlet.tabs.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// The selected index is used directly into tabs. The main windowlet's tab order
				// must therefore match the configuration order.
				int switchToTabIx = mainWindowlet.tabs.getSelectedIndex();
				Tab switchToTab = tabs.get(switchToTabIx);
				
				// switch to tab we're interested in 
				c.switchFrame(currentFrame, switchToTab.getFrame());
				// Recorded after switching, so the next change leaves this frame.
				currentFrame = switchToTab.getFrame();
				
				// make the selected tab's frame current in the controller
				c.setCurrentRegionalController(switchToTab.getFrame().getRegionalController());
			}
		});
		
		// supports the addition of the initial location item to the configuration
		if(element.getChild("location") == null)
			addChild(element, "location");
	}

	
	
	/**
	 * Executable element frame factory.
	 */
	private class TabPerspectiveFactory extends com.miretra.widgets.frames.ReflectiveFrameFactory {
		
		final BrowserController controller;
		
		TabPerspectiveFactory(Class<?>[] pts, Object[] initargs, BrowserController c) {
			super(pts, initargs);
			this.controller = c;
		}

		
		@Override
		public Windowlet createWindowlet(Element config) {
			// Windowlets take the regional controller left in initArgs[0] by the most recent
			// perspective. Each perspective item must therefore be created before its windowlets.
			initArgs[1] = config;
			return super.createWindowlet(config);
		}

		
		@Override
		public FrameItem createItem(Element e, BaseFrame parentFrame) {
			if("perspective".equals(e.getName())) {
				// Reset first so a failed or absent custom controller falls back to the default.
				initArgs[0] = null;
				String rcClassName = e.getAttributeValue("controller");
				if(rcClassName != null) {
					try {
						Class<?> rcClass = Class.forName(rcClassName);
						// A custom controller class needs a public constructor taking
						// BrowserController. Any failure is logged and the default controller is
						// used instead.
						Constructor<?> c = rcClass.getConstructor(new Class[] { BrowserController.class });
						initArgs[0] = c.newInstance(controller);
					}
					catch(Exception ex) {
						HeadwayLogger.logStackTrace(ex);
					}
				}
				
				if(initArgs[0] == null)
					initArgs[0] = new RegionalController(controller);
				
				RegionalController rc = (RegionalController)initArgs[0];
				
				// hierarchy named in the configuration
				String hierarchyName = e.getAttributeValue("hierarchy");
				// The hierarchy attribute is optional; without it the controller keeps its default
				// hierarchy.
				if(hierarchyName != null)
					rc.setHierarchy(controller.getSession().getProduct().getHierarchy(hierarchyName));
				
				return new com.miretra.seaview.browser.RegionalViewConfig(e, parentFrame, this, rc);
			}
			else
				return super.createItem(e, parentFrame);
		}
	}
}
