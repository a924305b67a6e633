/*
 * Declares the read-only data a host needs to list an offender and navigate to it. The measures
 * are Numbers, except tangle, which is text.
 */
package com.miretra.foundation.navigatable;

/**
 * An XS offender as a build reports it to a host: XS now and before, size, fat and tangle, and
 * where to navigate to.
 */
public interface IOffender {

	String getName();

	String getType();

	Number getXS();

	Number getOldXS();

	Number getSize();

	Number getFat();

	/**
	 * The tangled metric, as text.
	 */
	String getTangle();

	boolean hasPath();

	String getPathToNavigateTo();

	boolean hasSignature();

	String getSignature();
}
