/*
 * Declares every brand-dependent value the application reads: names, file and INI prefixes,
 * default repositories, logo and icon paths, help and product links, contact addresses, the
 * primary color, purchase and machine-ID text, license lookup and messages, and whether an
 * external source viewer exists. Branding.getBrand() caches one implementation for the whole
 * process, and callers ask it for these values instead of using fixed strings.
 */
package com.miretra.seaview;

import java.io.File;

public interface Brand {

  public abstract String getVendor();

  public abstract String getBrandedFeature(String featureName);

  public abstract String getAppFilePrefix();

  public abstract String getINIFilePrefix();


  public abstract String getDefaultRepository();

  public abstract String getAppName();

  public abstract String getAppURL();

  public abstract String getAbbrevName();

  public abstract String getProjectExtn();

  public abstract String getAboutBoxCopyright();

  public abstract String getLegalBoxCopyright();

  public abstract String getLogoPath();

  public abstract String getSmallLogoPath();

  public abstract String getOpenProjectIconPath();

  public abstract String getRepositoryIconPath();

  public abstract String getDefaultPluginRepository();

  public abstract String getPluginHelpURL();

  public abstract String getDevGuideURL();

  public abstract String getTutorialURL();

  public abstract String getDemosURL();

  public abstract String getWebAppProductURL();

  public abstract String getOpenSourceProjectsURL();

  public abstract String getEmailForInfo();

  public abstract String getEmailForSupport();

  public abstract String getPrimaryColorAsHexString();


  public abstract String getBuyText(boolean html);

  public abstract String getMachineIDText(boolean html, Object customArgs[]);

  public abstract String getCheckForUpdatesURL();

  public abstract String[] getTrialGuideResources();

  /**
   * Returns a com.miretra.a.h.e for the given license directory, product extension and version.
   */
  public abstract com.miretra.util.license.LicenseSpace getPrimaryLicenseSpace(File licenseDirectory, String productExtn, String productVersion);



  /**
   * Takes the same product extension and version pair as getPrimaryLicenseSpace, plus a detail
   * string.
   */
  public abstract String getLicenseErrorMessage(String productExtn, String productVersion, String detail);

  public abstract boolean externalSourceViewerAvailable();

}
