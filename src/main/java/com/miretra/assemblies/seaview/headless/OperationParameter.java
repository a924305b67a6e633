/*
 * Marks a command-line argument as a ReportScope for one operation.
 */
package com.miretra.assemblies.seaview.headless;

/**
 * A parameter given to a single operation on the command line ("-name=value").
 */
public class OperationParameter extends ReportScope {

	public OperationParameter(String name, String value) {
		super(name, value);
	}
}
