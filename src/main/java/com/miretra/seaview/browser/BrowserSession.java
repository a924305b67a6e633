/*
 * Gives a browser's collaborators one facade over its controller, looking each part up on every
 * call instead of keeping it. Most getters are aliases: the product, language pack, environment,
 * model and model settings all resolve to the client context's language pack, and the jobs, job
 * runner and task runner getters all resolve to the context's job runner. Only the snapshot
 * publisher is owned here, made once per session, while the help action is made new on each call.
 */
package com.miretra.seaview.browser;

import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;

/**
 * What a browser works in, reached through one object: the product (the language pack of the
 * edition), the client context, and the open project.
 */
public class BrowserSession {

	private final BrowserController controller;

	/**
	 * Package-private, so sessions are only made inside this package, around a controller that
	 * already exists.
	 */
	BrowserSession(BrowserController controller) {
		this.controller = controller;
	}

	public ClientLanguagePack getProduct() {
		// Resolved through the controller's client context on every call, so the session holds no
		// copy that could go stale.
		return controller.getClientContext().getLanguagePack();
	}

	public ClientLanguagePack getLanguagePack() {
		return getProduct();
	}

	/** The icons of the language pack. */
	public com.miretra.widgets.icons.IconFactory getIcons() {
		return getLanguagePack().getIconFactory();
	}

	public ClientContext getContext() {
		return controller.getClientContext();
	}

	/** The language pack repositories are opened and publish requests are made for. */
	public ClientLanguagePack getEnvironment() {
		return getProduct();
	}

	/** The settings and factories of the models this browser loads: the language pack. */
	public ClientLanguagePack getModel() {
		return getProduct();
	}

	/** Same as {@link #getModel()}: the pack whose scopes and slicers the views use. */
	public ClientLanguagePack getModelSettings() {
		return getProduct();
	}

	/** Same as {@link #getJobs()}. */
	public JobRunner getJobRunner() {
		return getJobs();
	}

	/**
	 * Initialised with the session, so every caller of getPublisher shares this one publisher.
	 */
	private final com.miretra.seaview.browser.actions.SnapshotPublisher publisher = new com.miretra.seaview.browser.actions.SnapshotPublisher();

	/** Runs the publish jobs of this browser. */
	public com.miretra.seaview.browser.actions.SnapshotPublisher getPublisher() {
		return publisher;
	}

	/** The actions of the window by key. */
	public ActionRegistry getActionRegistry() {
		return controller.getActionRegistry();
	}

	/** The user's preferences (options) of the application. */
	public com.miretra.util.properties.Options getPreferences() {
		return controller.getApplication().getPreferences();
	}

	/** The open project; while none is open, the window's empty project (see BrowserController#getProject). */
	public ModelLoader getProject() {
		return controller.getProject();
	}

	/** How the items are shown (e.g. containers as modules): the display settings of the product. */
	public com.miretra.seaview.DisplayPreferences getSettings() {
		return getProduct().getSettings();
	}

	/** Runs the long jobs of the window and tells their listeners. */
	public JobRunner getJobs() {
		return controller.getClientContext().getJobRunner();
	}

	/** The XS metric configurations of the application (conf/xs.xml), or null when it has none. */
	/** Opens the help pages of the window in the system browser. */
	public com.miretra.seaview.browser.windowlets.HelpAction getHelp() {
		// A fresh action on each call, bound to the controller rather than to this session.
		return new com.miretra.seaview.browser.windowlets.HelpAction(controller);
	}

	public com.miretra.seaview.metrics.config.MetricList getMetricList() {
		// Asks the application for its MetricList service by class; what comes back when none is
		// registered depends on getService.
		return controller.getApplication().getService(com.miretra.seaview.metrics.config.MetricList.class);
	}

	/** Same as {@link #getJobs()}. */
	public JobRunner getTaskRunner() {
		return getJobs();
	}
}
