/*
 * Ties a report operation's root element name to its operation name.
 */
package com.miretra.assemblies.seaview.headless;

/**
 * Base of the headless report operations that read named arguments; the root element of the
 * report they write is named after the operation.
 */
public abstract class HeadlessTask extends HeadlessOpBase {

	public HeadlessTask(String operationName) {
		super(operationName);
	}

	/**
	 * The name of the report's root element: the operation name.
	 */
	protected String getElementName() {
		return getOperationName();
	}
}
