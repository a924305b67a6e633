/*
 * Hosts the browser in one window with a single perspective bar. The constructor builds the
 * browser controller and window manager, then builds the PerspectiveBar child from the "window"
 * settings element. Frame settings, lookup and selection all go to that bar's single frame
 * manager. The other ClientContext queries return objects fixed at construction.
 */
package com.miretra.assemblies.seaview;

import com.miretra.assemblies.seaview.S101Publisher;
import com.miretra.assemblies.server.websockets.bridge.BrowserBridge;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.Presenter;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.seaview.browser.windowlets.PerspectiveBar;
import com.miretra.seaview.browser.windowlets.WindowActions;
import com.miretra.seaview.metrics.config.MetricsConfig;
import com.miretra.util.xml.component.XmlComponent;
import com.miretra.widgets.frames.FrameManager;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.panels.PanelHolder;

import org.jdom2.Element;

public class SingleWindowHost extends XmlComponent implements ClientContext {

	final BrowserController browserController;
	private final WindowManager windowManager;
	private final ClientLanguagePack languagePack;

	private final PanelHolder panelHolder;
	private final PerspectiveBar mainWindowlet;
	private final MetricsConfig metricsConfig;
	private final com.miretra.seaview.browser.JobRunner jobRunner = new com.miretra.seaview.browser.JobRunner();


	public SingleWindowHost(Element settings, S101Gui contextParent, boolean middleClick) {
		super(settings);
		this.languagePack = (ClientLanguagePack) contextParent.getLanguagePack();
		this.metricsConfig = contextParent.getMetricsConfig();
		this.panelHolder = new PanelHolder();
		// browserController is assigned before initialize, and createChildren reads it when it
		// builds the perspective bar.
		this.browserController = new BrowserController(contextParent, this, middleClick, new BrowserBridge());
		this.windowManager = new WindowActions(browserController);
		initialize(browserController);
		// Assumes the first child is the PerspectiveBar made in createChildren, and the cast fails
		// if it is not.
		this.mainWindowlet = (PerspectiveBar) getChild(0);
	}

	@Override
	protected void createChildren(Object context) {
		new PerspectiveBar(childElement("window"), this, browserController);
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
		// Unlike findElement and selectElement, this call first checks that initialization is
		// complete.
		checkInitialized();
		return mainWindowlet.perspectives.getFrameManager();
	}


	@Override
	public FrameElement findElement(String key) {
		// With only one frame manager there is no tab to search or bring forward, so both lookup
		// and selection go straight to it.
		return mainWindowlet.perspectives.getFrameManager().findFrame(key);
	}


	@Override
	public void selectElement(FrameElement f) {
		mainWindowlet.perspectives.getFrameManager().selectFrame(f);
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
