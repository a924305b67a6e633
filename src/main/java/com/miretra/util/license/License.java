/*
 * Declares the core queries a licence must answer and adds default synonyms, each returning the
 * result of one core query, so an implementation writes only the core set.
 */
package com.miretra.util.license;

import java.util.Calendar;

/**
 * A licence as read and checked by a licence space: who it is for, when it starts and ends, its
 * properties and whether it holds for this machine. Some readers ask under other names; those
 * forms hand on to the ones below.
 */
public interface License {

	String getLicenseeName();

	String getDescription();

	/** Property lines describing the licence. */
	String[] getDetails();

	String getProperty(String name);

	/**
	 * DefaultLicense returns null here when there is no start property, and then isTooSoon is
	 * false.
	 */
	Calendar getStartDate();

	/** The end of the licence, or null when it does not end. */
	Calendar getExpires();

	/**
	 * The expiry as unparsed text, which may still be present when getExpires cannot read it.
	 */
	String getExpiresString();

	boolean isExpired();

	/** True when the licence only starts after today. */
	boolean isTooSoon();

	boolean isMachineIdValid();

	boolean isSerialNumberValid();

	/** Why the licence is suspended, or null. */
	String getSuspensionMessage();

	/**
	 * Each default below calls one abstract method and adds no logic of its own.
	 */
	default String getLicensee() {
		return getLicenseeName();
	}

	default Calendar getExpiry() {
		return getExpires();
	}

	default Calendar getExpiryDate() {
		return getExpires();
	}

	default String getExpiryString() {
		return getExpiresString();
	}

	default String getExpiryText() {
		return getExpiresString();
	}

	default String getDenialMessage() {
		return getSuspensionMessage();
	}

	/**
	 * Returns isTooSoon, that is, whether the start date still lies ahead.
	 */
	default boolean isCreatedInFuture() {
		return isTooSoon();
	}

	default boolean isValidForMachineId() {
		return isMachineIdValid();
	}

	default boolean isValidForSerialNumber() {
		return isSerialNumberValid();
	}
}
