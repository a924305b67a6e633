/*
 * A view of the application for its dialogs that extends ApplicationContext. It answers the
 * inherited getWindow with getMainWindow, so both calls give the same frame unless an
 * implementation overrides getWindow. Every other member is abstract, so the implementation
 * decides where keys, folders, file names and named objects come from.
 */
package com.miretra.widgets.app;

import com.miretra.util.AppInfo;

import java.io.File;

import javax.swing.JFrame;

/**
 * What the application tells the dialogs that work for it (licence, about, options): its name and
 * version, its keys and file names, its window and message boxes, and the objects it holds by
 * name.
 */
public interface AppContext extends com.miretra.widgets.application.ApplicationContext {

	AppInfo getAppInfo();

	/** The key of the application (its folder names are built from it). */
	String getAppKey();

	/** The product identifier, used to find the options, logs and licence folders. */
	String getProductId();

	JFrame getMainWindow();

	/** Same as {@link #getMainWindow()}. */
	@Override
	default JFrame getWindow() {
		return getMainWindow();
	}

	/** The frame dialogs are centred on; the main window. */
	JFrame getFrame();

	MessageBoxFactory getMessageBoxFactory();

	/** An object the application holds under the name (e.g. "licenses"), or null. */
	Object lookup(String name);

	/** Same as {@link #lookup(String)}. */
	Object getAttribute(String name);

	/** The folder holding the licence files. */
	File getLicenseHome();

	String getLogFilename();

	String getOptionsFilename();

}
