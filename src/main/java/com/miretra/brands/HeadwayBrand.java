/*
 * Supplies fixed branding values through the Brand interface: names, file prefixes and suffixes,
 * logo and icon resource paths, help and web links, contact addresses, HTML styles and license
 * texts. Most methods return a constant. The exceptions are the update-check URL, which an
 * environment variable can override, and the texts built from their arguments: the machine id
 * text, the license error message and the trial-guide links. canCheckForUpdates and
 * getReleaseNotesURL both derive from getCheckForUpdatesURL, so changing that method changes all
 * three. The license-space, headless-argument and component-map methods return null or do nothing
 * here.
 */
package com.miretra.brands;

import com.miretra.util.license.LicenseSpace;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Class to contain the branding values
 */
public class HeadwayBrand
	implements Brand
{

	/**
	 * @see com.miretra.brands.Brand#isConfiguredOnNALP()
	 */
	@Override
	public Boolean isConfiguredOnNALP()
	{
		// Always false for this brand.
		return false;
	}

	/**
	 * @see com.miretra.brands.Brand#getPrimaryLicenseSpace(File, String, String)
	 */
	@Override
	public LicenseSpace getPrimaryLicenseSpace(File licDir, String defLic, String plugin)
	{
		// No primary license space is supplied; the result is null whatever directory, default
		// license or plugin is passed.
		return null;
	}

	@Override
	public boolean canCheckForUpdates()
	{
		// getCheckForUpdatesURL falls back to a fixed URL when the environment variable is unset,
		// so it never returns null and this is always true.
		return getCheckForUpdatesURL() != null;
	}

	/**
	 * @see com.miretra.brands.Brand#getNameMapOptionName()
	 */
	@Override
	public String getNameMapOptionName()
	{
		return "name-map-location";
	}

	/**
	 * @see com.miretra.brands.Brand#getLicenseFileSuffix()
	 */
	@Override
	public String getLicenseFileSuffix()
	{
		// Includes the leading dot, unlike the entries of getProjectExtn.
		return ".lic";
	}

	/**
	 * @see com.miretra.brands.Brand#getBrandedFeature(String)
	 */
	@Override
	public String getBrandedFeature(String feature)
	{
		// Feature names pass through unchanged; for example, "client" stays "client".
		return feature;
	}

	@Override
	public String getProjectVendor()
	{
		return "Archiview";
	}

	@Override
	public String getVendor()
	{
		return "headway";
	}

	/**
	 * @see com.miretra.brands.Brand#getAppFilePrefix()
	 */
	@Override
	public String getAppFilePrefix()
	{
		return "structure101";
	}

	/**
	 * @see com.miretra.brands.Brand#getDefaultRepository()
	 */
	@Override
	public String getDefaultRepository()
	{
		return "structure101-repository";
	}

	/**
	 * @see com.miretra.brands.Brand#getINIFilePrefix()
	 */
	@Override
	public String getINIFilePrefix()
	{
		// Same string as getAppFilePrefix.
		return "structure101";
	}

	/**
	 * @see com.miretra.brands.Brand#getAppName()
	 */
	@Override
	public String getAppName()
	{
		return "Archiview";
	}

	@Override
	public String getClientFeature()
	{
		return "client";
	}

	/**
	 * @see com.miretra.brands.Brand#getAppURL()
	 */
	@Override
	public String getAppURL()
	{
		return "https://archiview.example/products/studio";
	}

	/**
	 * @see com.miretra.brands.Brand#getAbbrevName()
	 */
	@Override
	public String getAbbrevName()
	{
		return "s101";
	}

	/**
	 * @see com.miretra.brands.Brand#getProjectExtn()
	 */
	@Override
	public String[] getProjectExtn()
	{
		// A one-element array holding the only project file extension, without a leading dot.
		return new String[] { "hsp" };
	}

	/**
	 * @see com.miretra.brands.Brand#getAboutBoxCopyright()
	 */
	@Override
	public String getAboutBoxCopyright()
	{
		return "Copyright &copy; 1999-2020 Northwind Labs and is Protected by U.S. Patent 7,409,679. All Rights Reserved";
	}

	@Override
	public String getLegalBoxCopyright()
	{
		return "This product is Copyright &copy; 1999-2020 Northwind Labs.  All Rights Reserved";
	}

	/**
	 * @see com.miretra.brands.Brand#getLogoPath()
	 */
	@Override
	public String getLogoPath()
	{
		return "headway/s101-logo-2013.png";
	}

	/* (non-Javadoc)
	 * @see com.miretra.brands.Brand#getSmallLogoPath(String)
	 */
	@Override
	public String getSmallLogoPath(String wizardImageBasicFilePath)
	{
		// The wizard image path argument is ignored and a fixed resource path is returned.
		return "headway/s101_32.png";
	}

	/* (non-Javadoc)
	 * @see com.miretra.brands.Brand#get16x16LogoPath(String)
	 */
	@Override
	public String get16x16LogoPath(String wizardImageBasicFilePath)
	{
		// The argument is ignored here as well.
		return "headway/s101_16.gif";
	}

	/**
	 * @see com.miretra.brands.Brand#getWelcomePageIconPath(String)
	 */
	@Override
	public String[] getWelcomePageIconPath(String extn)
	{
		// Always four paths, and only the second depends on the argument: the extension is placed
		// between "doc_" and "_80.png".
		return new String[] { //
			"headway/s101-logo-2013.png", //
			"headway/doc_" + extn + "_80.png", //
			"headway/doc_java_eclipse_80.png", //
			"headway/doc_java_maven_80.png" };
	}

	/* (non-Javadoc)
	 * @see com.miretra.brands.Brand#getOpenProjectIconPath()
	 */
	@Override
	public String getOpenProjectIconPath()
	{
		return "headway/project-filesystem.gif";
	}

	@Override
	public String getRepositoryIconPath()
	{
		return "headway/project-repo.gif";
	}

	/**
	 * @see com.miretra.brands.Brand#getDefaultPluginRepository()
	 */
	@Override
	public String getDefaultPluginRepository()
	{
		// The same repository name as getDefaultRepository, given as a file URL.
		return "file:///structure101-repository";
	}

	/**
	 * @see com.miretra.brands.Brand#getPluginHelpURL()
	 */
	@Override
	public String getPluginHelpURL()
	{
		return "https://archiview.example/help/java/ideplugin/ideplugin_configuration.html";
	}

	@Override
	public String getDevGuideURL()
	{
		// null here means this brand offers no developer guide link, and the same holds for the
		// flavor help link below.
		return null;
	}

	@Override
	public String getFlavorHelpURL()
	{
		return null;
	}

	@Override
	public String getTutorialURL()
	{
		return "https://archiview.example/resources";
	}

	@Override
	public String getDemosURL()
	{
		return "https://archiview.example/resources";
	}

	@Override
	public String getWebAppProductURL()
	{
		return "https://archiview.example/products/archiview/webapp";
	}

	@Override
	public String getOpenSourceProjectsURL()
	{
		return "https://archiview.example/";
	}

	/**
	 * @see com.miretra.brands.Brand#getEmailForInfo()
	 */
	@Override
	public String getEmailForInfo()
	{
		return "info@archiview.example";
	}

	/**
	 * @see com.miretra.brands.Brand#getEmailForSupport()
	 */
	@Override
	public String getEmailForSupport()
	{
		return "support@archiview.example";
	}

	@Override
	public String getPrimaryColorAsHexString()
	{
		return "#E65A1D";
	}

	/**
	 * @see com.miretra.brands.Brand#getHtmlStyles()
	 */
	@Override
	public String[] getHtmlStyles()
	{
		// Seven CSS rules, each given as a separate string; three of them style the body element.
		return new String[] { //
			"body { color: #000066 }", //
				"body { font-family: Verdana, Tahoma, Helvetica, Sans-Serif }", //
				"body { font-size:\t10 px; margin-bottom: 0; margin-top: 0}", //
				"h1 { color: #000000; font-size: 18 px; FONT-WEIGHT: bold}", //
				"h2 { color: #000000; font-size: 14 px; margin-bottom: 0; FONT-WEIGHT: bold }", //
				"a { text-decoration:underline; color: #0088CC; }", //
				"p { color: #000000; font-size:\t10 px; margin-bottom: 0; margin-top: 5}" };
	}

	/**
	 * @see com.miretra.brands.Brand#getBuyText(boolean)
	 */
	@Override
	public String getBuyText(boolean html)
	{
		// Both variants carry the same store link and sales address; only the HTML form wraps them
		// in anchors.
		if ( !html )
		{
			return "Please visit https://archiview.example/store or contact sales@archiview.example";
		}
		else
		{
			return "Please visit <a href=https://archiview.example/store>https://archiview.example/store</a> or contact <a href=mailto:sales@archiview.example>sales@archiview.example</a>";
		}
	}

	/**
	 * @see com.miretra.brands.Brand#getMachineIDText(boolean, java.lang.Object[])
	 */
	@Override
	public String getMachineIDText(boolean showMachineIdLink, Object[] arguments)
	{
		// showMachineIdLink is not consulted. arguments[0] becomes the bold machine id and
		// arguments[1] the clickable part; for example, {"ABC", "here"} gives "<p>Your machine id
		// is <b>ABC</b> (click here to copy to clipboard)". A missing argument leaves its
		// placeholder, such as {1}, in the text.
		return new MessageFormat("<p>Your machine id is <b>{0}</b> (click {1} to copy to clipboard)").format(arguments);
	}

	/**
	 * @see com.miretra.brands.Brand#getReleaseNotesURL()
	 */
	@Override
	public String getReleaseNotesURL()
	{
		// Check for updates on 'our' site to get release notes.
		return getCheckForUpdatesURL();
	}

	/**
	 * @see com.miretra.brands.Brand#getCheckForUpdatesURL()
	 */
	@Override
	public String getCheckForUpdatesURL()
	{
		// allow override of URL to check for updates
		String noticeURL = System.getenv("S101_CHECK_FOR_UPDATES_LOCAL_URL");
		// An unset variable makes System.getenv return null, so the fixed URL is used; a set
		// variable wins even when it is empty.
		if ( noticeURL != null )
		{
			return noticeURL;
		}

		return "http://archiview.example/releases/s101";
	}

	/**
	 * @see com.miretra.brands.Brand#getLastBuildCheckedOption()
	 */
	@Override
	public String getLastBuildCheckedOption()
	{
		return "latest-build-accessed";
	}

	/**
	 * @see com.miretra.brands.Brand#getTrialGuideResources()
	 */
	@Override
	public String[] getTrialGuideResources()
	{
		// Four links in a fixed order: the resources page, a support mail asking for evaluation
		// help, the store, and a support mail asking for a license extension. Spaces are written
		// as %20 and line breaks as %0A, but getAppName() is inserted as it is. The last link
		// carries the literal token MACHINE_ID_TO_REPLACE inside the CID parentheses, and this
		// method does not replace it.
		return new String[] {
			// online resources
			"https://archiview.example/resources",
			// email support
			"mailto:support@archiview.example?subject=" + "Please%20help%20with%20my%20evaluation%20of%20" + getAppName(),
			// store link
			"https://archiview.example/store/",
			// email for extension
			"mailto:support@archiview.example" + "?subject=" + getAppName() + "%20evaluation%20license%20extension" + "&body=Hi%20guys,"
				+ "%0A%0AI'd%20like%20to%20request%20an%20extension%20" + "to%20my%20" + getAppName() + "%20evaluation%20(CID:"
				+ "MACHINE_ID_TO_REPLACE" + ")%20" + "because ...%0A%0A%0A" //
		};
	}

  @Override
  public Boolean isFileBasedLicense() {
    return true;
  }

  @Override
  public String getLicenseErrorMessage(String licenseDir, String spaceName, String error, String machineId)
	{
		// For example, error "expired", directory "/lic", space "main" and id "42" give the error,
		// the line "Note: The license directory is /lic" and "main", each separated by a blank
		// line, then "Your machine id is 42" on the next line.
		return "There appears to be a problem with your license:\n\n" + error + "\n\nNote: The license directory is " + licenseDir + "\n\n"
				+ spaceName + "\nYour machine id is " + machineId;
	}

	/**
	 * @see com.miretra.brands.Brand#externalSourceViewerAvailable()
	 */
	@Override
	public boolean externalSourceViewerAvailable()
	{
		return true;
	}

  @Override
  public boolean isCodemapEnabled() {
    // Codemap support is off for this brand.
    return false;
  }

  @Override
  public boolean isStudio() {
    // This brand does not report itself as the studio edition.
    return false;
  }

  /**
   * No-op: the argument map is neither checked nor changed.
   */
  @Override
  public void checkHeadlessArguments(HashMap map) {
  }

  /**
   * No-op: no component map is produced, whatever arguments are passed.
   */
  @Override
  public void makeComponentMap(List<?> lcs, String path, String charset, String excludes, String repo, String sandbox) {
  }
}
