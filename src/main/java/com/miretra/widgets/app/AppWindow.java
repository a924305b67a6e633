/*
 * Adds a preferences store and a default getProductInfo that returns getAppInfo unchanged.
 * Implementations therefore need to supply only getPreferences beyond what Application asks for.
 */
package com.miretra.widgets.app;

import com.miretra.util.AppInfo;
import com.miretra.util.properties.Options;

/**
 * The application as the windows that work for it (e.g. the update check) see it: besides what an
 * {@link Application} gives, its preferences and the name and version of the product.
 */
public interface AppWindow extends Application {

	/** The user's options, which windows keep their own settings in. */
	Options getPreferences();

	/** The name and version of the product; same as {@link #getAppInfo()}. */
	default AppInfo getProductInfo() {
		return getAppInfo();
	}

}
