/*
 * Checks each licence file that the FileLicenseSpace superclass finds (in the given folder, with
 * the brand's file suffix) against the running language. A licence is rejected only when it lists
 * languages and none of them matches.
 */
package com.miretra.license;

import com.miretra.brands.Branding;
import com.miretra.util.license.License;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The program's own file license space: the license files of the brand's suffix in the license
 * directory, accepted only when made out for the language of the running language pack.
 */
public class S101LicenseSpace extends FileLicenseSpace {

	private final String language;

	public S101LicenseSpace(File licenseDir, String language, String primaryFeature) {
		super(licenseDir, primaryFeature, Branding.getBrand().getLicenseFileSuffix());
		this.language = language;
	}

	/**
	 * A license names its languages, comma separated, in its "language" property; one without
	 * that property is not tied to a language.
	 */
	@Override
	protected String checkLicense(License lic) {
		// The languages are a comma-separated list; for example, "java, dotnet" holds the two
		// tokens "java" and " dotnet".
		String literal = lic.getProperty("language");
		// A null result accepts the licence, so a licence without the property passes. Every
		// licence also passes when this space was made with no language.
		if (literal == null || language == null)
			return null;
		StringTokenizer st = new StringTokenizer(literal, ",");
		while (st.hasMoreTokens()) {
			// Each token is trimmed and compared ignoring case, so " Java" in the list matches the
			// language "java".
			if (st.nextToken().trim().equalsIgnoreCase(language))
				return null;
		}
		// A non-null result is the reason for rejecting the licence, reached only when no listed
		// language matched.
		return "Not valid for this application (language " + language + ")";
	}
}
