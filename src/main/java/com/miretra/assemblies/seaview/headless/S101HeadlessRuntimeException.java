/*
 * An unchecked exception, so it can end methods such as SpecBasedTask.execute that declare none.
 */
package com.miretra.assemblies.seaview.headless;

/**
 * Ends a headless operation with a failure the run reports (for example a failed check).
 */
public class S101HeadlessRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public S101HeadlessRuntimeException(String message) {
		super(message);
	}
}
