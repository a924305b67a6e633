/*
 * A holder that cannot be instantiated. getDirectory returns BaseApplication's install folder as
 * it stands, so every caller sees whatever that class works out.
 */
package com.miretra.widgets.app;

import com.miretra.seaview.application.BaseApplication;

import java.io.File;

/**
 * Where the running program is installed: the folder holding its licence text and licence folder.
 */
public final class Installation {

	private Installation() {
	}

	/** The folder the application was given, else the one its code lies in. */
	public static File getDirectory() {
		return BaseApplication.getInstallDir();
	}
}
