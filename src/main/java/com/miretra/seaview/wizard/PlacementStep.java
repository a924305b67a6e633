/*
 * Shared state handed to wizard pages. The host and image library are fixed at construction, while
 * the configuration and options are set later and stay null until then. Pages get this object and
 * may test for the StartupContext subclass to find start-up settings.
 */
package com.miretra.seaview.wizard;

import com.miretra.seaview.StudioHost;
import com.miretra.util.config.DefaultConfiguration;
import com.miretra.util.options.OptionSet;
import com.miretra.widgets.images.ImageLibrary;

/**
 * What the pages of a wizard share: the language edition they serve, the images they show, and
 * the configuration and options they were started with.
 */
public class PlacementStep {

	public final StudioHost host;
	public final ImageLibrary imageLibrary;

	private DefaultConfiguration configuration;
	private OptionSet options;

	public PlacementStep(StudioHost host, ImageLibrary imageLibrary) {
		this.host = host;
		this.imageLibrary = imageLibrary;
	}

	public DefaultConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(DefaultConfiguration configuration) {
		this.configuration = configuration;
	}

	public OptionSet getOptions() {
		return options;
	}

	public void setOptions(OptionSet options) {
		this.options = options;
	}
}
