/*
 * Declares the per-feature licence queries the program asks; implementations supply the abstract
 * set, and the defaults map other names onto it, adding logic only in checkin and in the
 * two-argument isLicensed.
 */
package com.miretra.util.license;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

/**
 * The licences available to the program (from licence files or a licence server) and the answers
 * it needs: whether a feature is licensed, until when, and why not. Some callers ask under other
 * names; those forms hand on to the ones the spaces implement.
 */
public interface LicenseSpace {

	/** Reads the licences again. */
	void reload();

	void reload(String feature, boolean refreshLicense);

	/** Adds a licence file; a message when it cannot be used, else null. */
	String register(String licenseFile);

	/** Registers with a licence code and user details; a message when refused, else null. */
	String register(Properties properties);

	boolean hasFeature(String feature);

	boolean isOk(String feature);

	boolean isExpired(String feature);

	boolean isEvaluation(String feature);

	boolean isEvaluationLessThanXDays(String feature, int days);

	Calendar getExpires(String feature);

	String getExpiresString(String feature);

	/** A description of why the feature is not licensed, or null. */
	String explainProblem(String feature);

	String explainServerProblem(File log);

	String getError(String feature, boolean details);

	String getErrorCode();

	String getErrorDescription();

	int getLicenseStatus(String feature);

	License getFeatureLicense(String feature);

	License getPrimaryLicense();

	String getFeatureLicenseFile(String feature);

	String getBestFileName();

	/** Where the licences are kept. */
	String getLocation();

	String getMachineID();

	String getLicenseText();

	String getLicenseProperty(String key);

	/** Whether licences are registered by code (rather than by file). */
	Boolean requiresLicenseCode();

	/** Gives back a licence taken from a server; licence files hold nothing to give back. */
	default void checkin() {
		// nothing is held by file licences
	}

	/**
	 * Each default below returns one abstract method's result unchanged.
	 */
	default License getLicense() {
		return getPrimaryLicense();
	}

	default String getLicenseDirectory() {
		return getLocation();
	}

	default String getLicenseFile() {
		return getBestFileName();
	}

	default String getExpiry(String feature) {
		return getExpiresString(feature);
	}

	default String getProblem(String feature) {
		return explainProblem(feature);
	}

	default String getServerMessage() {
		return getErrorDescription();
	}

	default boolean isLicensed(String feature) {
		return isOk(feature);
	}

	/** Licensed, and not an evaluation that ends within the given number of days. */
	default boolean isLicensed(String feature, int days) {
		// && stops early: if isOk fails, nothing else is asked, and for a licence that is not an
		// evaluation the days are never checked; an evaluation that is ok but for which
		// isEvaluationLessThanXDays(feature, 14) is true gives false.
		return isOk(feature) && !(isEvaluation(feature) && isEvaluationLessThanXDays(feature, days));
	}
}
