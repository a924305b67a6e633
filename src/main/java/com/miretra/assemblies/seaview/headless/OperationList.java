/*
 * Reads a configuration file and gives each operation the file's shared arguments wherever it does
 * not name the argument itself.
 */
package com.miretra.assemblies.seaview.headless;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The operations of a headless configuration file, in file order. Each operation gets the shared
 * arguments of the file unless its own element gives an argument of the same name.
 */
public class OperationList {

	private final List operations;

	public OperationList(String xmlPath) throws Exception {
		HeadlessReader reader = new HeadlessReader(xmlPath);
		// The list from the reader is used directly; its operations are changed in place below.
		operations = reader.getOperations();
		Map scopes = reader.getScopes();
		for (Iterator i = operations.iterator(); i.hasNext();) {
			Operation op = (Operation) i.next();
			for (Iterator s = scopes.values().iterator(); s.hasNext();) {
				ReportScope scope = (ReportScope) s.next();
				// Own arguments win: an operation with its own "classpath" keeps it, even if the
				// file shares one. The shared ReportScope objects are put in as they are, so every
				// operation without its own value holds the same instance.
				if (!op.getParameters().containsKey(scope.name))
					op.getParameters().put(scope.name, scope);
			}
		}
	}

	public List getOperations() {
		return operations;
	}
}
