/*
 * Parses a headless configuration with JDOM into Operation objects and a map of shared arguments.
 * The constructor does all the work, reading operations first and shared arguments second. The
 * results are held for OperationList to merge. Both sections are optional, so a file without them
 * yields an empty list and map.
 */
package com.miretra.assemblies.seaview.headless;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Reads a headless configuration file: the operations under "operations" (each "operation" with
 * its type and "argument" children) and the shared arguments under "arguments". Nested elements of
 * an argument are kept with it by element name.
 */
public class HeadlessReader {

	/**
	 * In file order; filled once by the constructor.
	 */
	private final List<Operation> operations = new ArrayList<>();
	/**
	 * LinkedHashMap keeps the shared arguments in file order.
	 */
	private final Map<String, ReportScope> scopes = new LinkedHashMap<>();

	public HeadlessReader(String path) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities in config files
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(new File(path));
		Element root = doc.getRootElement();
		Element ops = root.getChild("operations");
		if (ops != null) {
			for (Element e : ops.getChildren("operation")) {
				// An unknown or missing type attribute makes OperationFactory.create throw
				// IllegalArgumentException, which aborts reading the whole file.
				Operation op = OperationFactory.create(e.getAttributeValue("type"));
				readArguments(e, op.getParameters());
				operations.add(op);
			}
		}
		// Shared arguments are kept apart here; OperationList later copies them into each
		// operation.
		Element args = root.getChild("arguments");
		if (args != null)
			readArguments(args, scopes);
	}

	/**
	 * Each argument becomes a ReportScope keyed by its name attribute, and every child element is
	 * stored on it under its element name.
	 */
	private static void readArguments(Element parent, Map target) {
		for (Element a : parent.getChildren("argument")) {
			ReportScope scope = new ReportScope(a.getAttributeValue("name"), a.getAttributeValue("value"));
			for (Iterator i = a.getChildren().iterator(); i.hasNext();) {
				Element child = (Element) i.next();
				scope.putElement(child.getName(), child);
			}
			// A later argument with the same name replaces an earlier one in the same map.
			target.put(scope.name, scope);
		}
	}

	/**
	 * The operations in file order; each holds only the arguments of its own element.
	 */
	public List getOperations() {
		// This is the internal list itself, so changes callers make to its operations are seen
		// here too.
		return operations;
	}

	/**
	 * The shared arguments by name.
	 */
	public Map getScopes() {
		return scopes;
	}
}
