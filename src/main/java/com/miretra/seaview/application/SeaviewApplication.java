/*
 * Gives a running application's parts to the code that needs them: its language pack, options,
 * metrics configuration, start folder and resources. Implementations must supply the abstract
 * getters. The defaults build on them: getOptions returns getPreferences, and getViewSet asks the
 * language pack. The project and main frame are null by default, and each getTaskMonitor call
 * makes a new monitor.
 */
package com.miretra.seaview.application;

import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.properties.Options;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The running application as its language pack and publishing jobs see it: its language pack,
 * its preferences, its metrics configuration and its resources.
 */
public interface SeaviewApplication {

	ModelContext getLanguagePack();

	/** The application's options, which language packs add their own settings to. */
	Options getPreferences();

	/** Same as {@link #getPreferences()}. */
	Options getUserOptions();

	/** Same as {@link #getPreferences()}: the options the language packs read their defaults from. */
	default Options getOptions() {
		return getPreferences();
	}

	MetricList getMetricsConfig();

	/** Whether XS (excess) data is computed: true once a metrics configuration is loaded. */
	boolean isXsEnabled();

	/** The folder the application was started in. */
	java.io.File getWorkingDirectory();

	InputStream getResourceStream(String resource) throws FileNotFoundException;

	URL getResourceURL(String resource) throws FileNotFoundException, MalformedURLException;

	/** The monitor of the application's tasks; it carries the program's version. */
	default com.miretra.util.progress.TaskMonitor getTaskMonitor() {
		// A new monitor on every call, so two callers of the default never share one monitor or
		// its state.
		return new com.miretra.util.progress.TaskMonitor(false);
	}

	/** The local project the application has open, snapshots are published from; none by default. */
	default com.miretra.seaview.LocalProject getProject() {
		return null;
	}

	/** The main window; an application without a window has none. */
	default javax.swing.JFrame getMainFrame() {
		return null;
	}

	/** The view roots of the language pack: what a summary report of this application covers. */
	default ViewRoot[] getViewSet() {
		// Goes through getLanguagePack, so an implementation whose language pack is null gets a
		// NullPointerException here.
		return getLanguagePack().getViewSet();
	}

}
