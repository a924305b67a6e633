/*
 * Lets views reach the session, the application's user interface and the loaded architecture
 * without depending on the controller.
 */
package com.miretra.seaview.browser;

import com.miretra.assemblies.seaview.S101Gui;

/**
 * The browser as its views use it: the session (with the language pack), the application's user
 * interface (action and button factories, preferences) and the architecture loaded.
 */
public interface BrowserClient {

	BrowserSession getSession();

	S101Gui getUi();

	LayeringManager getArchitecture();
}
