/*
 * Adapts the S101 application so the command server can run it headless. It starts with an empty
 * command line and takes the brand's client feature as its primary licence feature. Licence errors
 * do not abort startup.
 */
package com.brivimex.api.build;

import com.miretra.brands.Branding;
import com.miretra.seaview.application.S101;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.commandLine.CommandLineException;

/**
 * The application behind the command server: no window, licensed for the client feature. A
 * missing licence does not stop the server; builds check it and refuse (see ViewModelManager), and
 * the licence state is reported through the checkServerLicense command.
 */
public class HeadlessS101 extends S101 {

	/**
	 * The server takes no command-line arguments, so the superclass receives an empty argument
	 * list.
	 */
	public HeadlessS101() throws CommandLineException {
		super(new ArgList(new String[0]));
	}

	@Override
	public String getPrimaryLicenseFeature() {
		// The brand's client feature is passed back through the brand to get its branded feature
		// name.
		return Branding.getBrand().getBrandedFeature(Branding.getBrand().getClientFeature());
	}

	@Override
	public String getName() {
		return "server";
	}

	@Override
	public boolean isHeadless() {
		return true;
	}

	@Override
	protected boolean shouldThrowOnLicenseError() {
		// Returning false lets the application start even when the licence check fails.
		return false;
	}
}
