/*
 * Hosts the browser as a set of tabs, each holding its own perspectives and frames. The
 * constructor builds the browser controller and window manager, then builds one TabbedWindowlet
 * child from the "window" settings element. Frame lookups and selection search across all tabs,
 * while getSettings follows only the selected tab. All other ClientContext queries return objects
 * fixed at construction.
 */
package com.miretra.assemblies.seaview;

import com.miretra.assemblies.seaview.S101Publisher;
import com.miretra.assemblies.server.websockets.bridge.BrowserBridge;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.Presenter;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.seaview.browser.windowlets.WindowActions;
import com.miretra.seaview.browser.windowlets.TabbedWindowlet;
import com.miretra.seaview.metrics.config.MetricsConfig;
import com.miretra.util.xml.component.XmlComponent;
import com.miretra.widgets.frames.PerspectivesConfig;
import com.miretra.widgets.frames.FrameManager;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.panels.PanelHolder;

import org.jdom2.Element;

public class MultiWindowHost extends XmlComponent implements ClientContext {

	final BrowserController browserController;
	private final WindowManager windowManager;
	private final ClientLanguagePack languagePack;

	private final PanelHolder panelHolder;
	private final TabbedWindowlet windowlets;
	private final MetricsConfig metricsConfig;
	private final com.miretra.seaview.browser.JobRunner jobRunner = new com.miretra.seaview.browser.JobRunner();


	public MultiWindowHost(Element settings, S101Gui contextParent, boolean middleClick) {
		super(settings);
		// The language pack and metrics config are copied from the parent GUI once, so later
		// changes on the parent are not seen here.
		this.languagePack = (ClientLanguagePack) contextParent.getLanguagePack();
		this.metricsConfig = contextParent.getMetricsConfig();
		this.panelHolder = new PanelHolder();
		// browserController is assigned before initialize, and createChildren reads it when it
		// builds the tabbed windowlet.
		this.browserController = new BrowserController(contextParent, this, middleClick, new BrowserBridge());
		this.windowManager = new WindowActions(browserController);
		initialize(browserController);
		// Assumes the first child is the TabbedWindowlet made in createChildren, and the cast
		// fails if it is not.
		this.windowlets = (TabbedWindowlet) getChild(0);
	}


	@Override
	protected void createChildren(Object context) {
		new TabbedWindowlet(childElement("window"), this, browserController);
	}


	@Override
	public WindowManager getNavigator() {
		return windowManager;
	}


	@Override
	public ClientLanguagePack getLanguagePack() {
		return languagePack;
	}

	/**
	 * The window's context is its language pack (see {@link ClientContext#getContext()}), not the
	 * controller this element was configured with.
	 */
	@Override
	public ClientLanguagePack getContext() {
		return languagePack;
	}


	@Override
	public Presenter getPresenter() {
		// Looks up the windowlet registered as "ihelp" on each call and casts its component, so
		// that windowlet must exist and must hold a Presenter.
		return (Presenter) getNavigator().getWindowlet("ihelp").getComponent();
	}


	@Override
	public PanelHolder getToolbar() {
		return panelHolder;
	}


	@Override
	public FrameManager getSettings() {

		checkInitialized();

		// The selected index of the main windowlet's tab control is used to index windowlets.tabs,
		// so the two must list tabs in the same order.
		int ind = windowlets.mainWindowlet.tabs.getSelectedIndex();
		PerspectivesConfig bbt = windowlets.tabs.get(ind).perspectives;
		return bbt.getFrameManager();
	}


	@Override
	public FrameElement findElement(String key) {

		// Tabs are searched in order and the first tab whose frame manager knows the key wins. It
		// returns null when no tab has the key or there are no tabs.
		FrameElement f = null;
		for (int i = 0; i < windowlets.tabs.size(); i++) {
			f = windowlets.tabs.get(i).perspectives.getFrameManager().findFrame(key);
			if (f != null) {
				return f;
			}
		}
		return f;
	}


	@Override
	public void selectElement(FrameElement f) {

		for (int i = 0; i < windowlets.tabs.size(); i++) {
			final PerspectivesConfig bbt = windowlets.tabs.get(i).perspectives;
			for (int k = 0; k < bbt.getFrameCount(); k++) {
				final FrameElement ff = bbt.getFrame(k);
				// Matches by identity, not equals, so only the exact frame instance held by a
				// perspective is selected.
				if (ff == f) {
					bbt.getFrameManager().selectFrame(ff);
					// Bring the tab holding the frame to the front
					if (i != windowlets.mainWindowlet.tabs.getSelectedIndex()) {
						windowlets.mainWindowlet.tabs.setSelectedIndex(i);
					}
				}
			}
		}
	}



	@Override
	public MetricsConfig getMetricsConfig() {
		return metricsConfig;
	}


	@Override
	public Class getHandlerClass() {
		return S101Publisher.class;
	}

	@Override
	public com.miretra.seaview.browser.JobRunner getJobRunner() {
		return jobRunner;
	}
}
