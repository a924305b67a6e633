/*
 * Adds getters for the action and button factories and setters for start-up settings: the options,
 * the application folder with an applet flag, and the application info with a flag that asks for
 * the window to be built.
 */
package com.miretra.widgets.app;

import com.miretra.util.AppInfo;
import com.miretra.util.properties.Options;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ButtonFactory;

import java.io.File;

/**
 * A desktop application: besides what an {@link Application} gives, the factories that make its
 * actions and buttons, and the settings it starts with.
 */
public interface GuiApplication extends Application {

	ActionFactory getActionFactory();

	ButtonFactory getButtonFactory();

	void setOptions(Options options);

	void setAppDirectory(File appDirectory, boolean appIsApplet);

	/** Sets the name, version and icon of the application, and builds its window when asked. */
	void setApplicationInfo(AppInfo appInfo, boolean createGUI);

}
