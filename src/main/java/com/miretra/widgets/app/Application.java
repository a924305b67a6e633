package com.miretra.widgets.app;

import com.miretra.util.properties.Options;

import java.io.File;
import java.net.URL;

/**
 * A running application as its parts see it: besides its {@link AppContext}, its home folder, its
 * resources, its licence options and named objects it can be given.
 */
public interface Application extends AppContext {

	/** The folder the application is installed in. */
	File getAppHome();

	/** The URL of a resource of the application (e.g. "help"). */
	URL getResourceURL(String name) throws java.io.FileNotFoundException, java.net.MalformedURLException;

	/** The options of the licence check. */
	Options getLicenseOptions();

	/** Holds the object under the name, for {@link #lookup(String)}. */
	void putAttribute(String name, Object value);

}
