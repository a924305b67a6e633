package com.miretra.brands;

import com.miretra.util.license.LicenseSpace;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The names, links, resources, licensing text and feature switches of one branded build.
 * Branding creates the brand reflectively, so an implementation needs a public no-argument
 * constructor.
 */
public interface Brand {

	/**
	 * Returns Boolean rather than boolean, so a caller that unboxes the result needs a non-null
	 * answer.
	 */
	Boolean isConfiguredOnNALP();

	/**
	 * Returns the license space the brand supplies itself, or null to use the file license space.
	 */
	LicenseSpace getPrimaryLicenseSpace(File licDir, String defLic, String plugin);

	boolean canCheckForUpdates();

	String getNameMapOptionName();

	String getLicenseFileSuffix();

	/**
	 * Maps a feature key, such as "build" or "publisher", to the feature name licensed for this
	 * brand.
	 */
	String getBrandedFeature(String feature);

	String getProjectVendor();

	String getVendor();

	String getAppFilePrefix();

	String getDefaultRepository();

	String getINIFilePrefix();

	String getAppName();

	String getClientFeature();

	String getAppURL();

	String getAbbrevName();

	String[] getProjectExtn();

	String getAboutBoxCopyright();

	String getLegalBoxCopyright();

	String getLogoPath();

	String getSmallLogoPath(String wizardImageBasicFilePath);

	String get16x16LogoPath(String wizardImageBasicFilePath);

	String[] getWelcomePageIconPath(String extn);

	String getOpenProjectIconPath();

	String getRepositoryIconPath();

	String getDefaultPluginRepository();

	String getPluginHelpURL();

	String getDevGuideURL();

	String getFlavorHelpURL();

	String getTutorialURL();

	String getDemosURL();

	String getWebAppProductURL();

	String getOpenSourceProjectsURL();

	String getEmailForInfo();

	String getEmailForSupport();

	String getPrimaryColorAsHexString();

	String[] getHtmlStyles();

	String getBuyText(boolean html);

	String getMachineIDText(boolean showMachineIdLink, Object[] arguments);

	String getReleaseNotesURL();

	String getCheckForUpdatesURL();

	String getLastBuildCheckedOption();

	String[] getTrialGuideResources();

	/**
	 * Also a Boolean, with the same unboxing rule as isConfiguredOnNALP.
	 */
	Boolean isFileBasedLicense();

	String getLicenseErrorMessage(String licenseDir, String spaceName, String error, String machineId);

	boolean externalSourceViewerAvailable();

	boolean isCodemapEnabled();

	boolean isStudio();

	void checkHeadlessArguments(HashMap map);

	void makeComponentMap(List<?> lcs, String path, String charset, String excludes, String repo, String sandbox);
}
