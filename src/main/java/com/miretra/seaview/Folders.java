/*
 * Static helpers that pass the application and edition keys, together with the brand's project
 * vendor, on to Paths.
 */
package com.miretra.seaview;

import com.miretra.brands.Branding;

import java.io.File;

/**
 * The per-user folders of an edition of the application, named by the application key and the
 * edition key: its licence folder and the folder of its log files (see {@link Paths}).
 */
public final class Folders {

	private Folders() {
	}

	/** The licence folder of the edition; when mandatory, a folder that cannot be made is reported. */
	public static File getLicenseFolder(String appKey, boolean mandatory, String editionKey) {
		// The null third argument and the null File are passed through to Paths unchanged.
		return Paths.getLicensePath(appKey, mandatory, null, Branding.getBrand().getProjectVendor(), editionKey, (File) null);
	}

	/** The folder the edition writes its log files to. */
	public static File getBundlesFolder(String appKey, boolean headless, String editionKey) {
		// Despite its name, this method returns the logs path that Paths computes, with the
		// headless flag passed on.
		return Paths.getLogsPath(appKey, headless, null, Branding.getBrand().getProjectVendor(), editionKey);
	}

}
