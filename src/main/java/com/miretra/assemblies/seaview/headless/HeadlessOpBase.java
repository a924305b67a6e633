package com.miretra.assemblies.seaview.headless;

/**
 * Adds nothing to AbstractHeadlessOp; it only passes the name on.
 */
public abstract class HeadlessOpBase extends AbstractHeadlessOp {
	public HeadlessOpBase(String operationName) {
		super(operationName);
	}

	/** The name of the element the operation writes its report under: its operation name. */
	protected String getElementName() {
		return getOperationName();
	}
}
