/*
 * Bundles what the repository pages share, built from one SeaviewApplication. The language pack is
 * read from the application once, at construction, while the options and the metrics configuration
 * are fetched from it on every call. The icon factory and the cell renderer are each created once
 * per environment and shared by all the pages that use it.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.ModelContext;
import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.ResourceLocator;
import com.miretra.util.properties.Options;
import com.miretra.util.recents.RecentsList;
import com.miretra.widgets.LabelRenderer;
import com.miretra.widgets.icons.CachingIconFactory;
import com.miretra.widgets.icons.IconFactory;

/**
 * What the repository pages (depot choosers, snapshot tables, new repository page) work with:
 * the language pack repositories are opened for, the user's options, the metrics configurations,
 * the recently used repositories and the icons of repositories, depots and snapshots.
 */
public class SeaviewEnvironment {

	/** The language pack repositories are opened and created for. */
	public final ModelContext app;

	/** Icons from the root of the class path; paths start with {@link ModelContext#getIconPath()}. */
	public final IconFactory iconLibrary = new CachingIconFactory(ResourceLocator.getDefault());

	private final SeaviewApplication application;

	private final RecentsList repositories;

	private final boolean client;

	/**
	 * Field initializers run before the constructor body, so the renderer receives this while app,
	 * application and repositories are still null; anything it reads from them during its own
	 * construction is null.
	 */
	private final LabelRenderer repositoryCellRenderer = new DepotCellRenderer(this);

	/**
	 * @param application  the running application
	 * @param repositories the recently used repositories (RepositoryProxy items)
	 * @param client       true in the desktop client, whose pages let the user choose
	 */
	public SeaviewEnvironment(SeaviewApplication application, RecentsList repositories, boolean client) {
		this.application = application;
		// Read once, so a language pack the application switches to later is not seen through app.
		this.app = application.getLanguagePack();
		this.repositories = repositories;
		this.client = client;
	}

	public boolean isClientEnvironment() {
		return client;
	}

	public Options getOptions() {
		// Asked for on each call, so the caller always gets the application's current options.
		return application.getUserOptions();
	}

	public MetricList getMetricsConfig() {
		return application.getMetricsConfig();
	}

	public RecentsList getRepositories() {
		return repositories;
	}

	/** Shows repositories, depots and snapshots with their icon and name. */
	public LabelRenderer getRepositoryCellRenderer() {
		return repositoryCellRenderer;
	}
}
