/*
 * Builds a MutableRuntime from a jdom 2 diagrams element, converting it to jdom 1 first, and keeps
 * a language pack for callers. findViolations walks every runtime model, its violating
 * associations and their dependencies. It merges them into one VSEdgeAsDependency per dependency,
 * listing every diagram that dependency breaks.
 */
package com.miretra.foundation.layering.runtime;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import com.miretra.assemblies.seaview.cli.NLanguagePack;

/**
 * The runtime of the IDE plug-in: it checks the dependencies of a model graph against the
 * diagrams of a repository and lists the violating dependencies.
 */
public class VSMutableRuntime extends MutableRuntime {

	private final NLanguagePack languagePack;

	/**
	 * Loads the diagrams of a <code>grid-set</code> element (read with jdom 2 by the plug-in).
	 */
	public VSMutableRuntime(org.jdom2.Element diagrams, NLanguagePack languagePack) {
		// The conversion is static because it has to run inside the super call, before the
		// instance exists.
		super(toJdom1(diagrams));
		this.languagePack = languagePack;
	}

	private static org.jdom.Element toJdom1(org.jdom2.Element e) {
		try {
			String xml = new XMLOutputter().outputString(e);
			// Converts by writing the element to a string and parsing that string again, so the
			// jdom 1 tree is built anew from the text.
			return new SAXBuilder().build(new StringReader(xml)).getRootElement();
		} catch (Exception x) {
			// Any writing or parsing failure surfaces as an IllegalArgumentException with the
			// cause kept.
			throw new IllegalArgumentException("Unreadable diagrams element: " + x.getMessage(), x);
		}
	}

	public NLanguagePack getLanguagePack() {
		return languagePack;
	}

	/**
	 * The dependencies of the current runtime data that break some diagram, one entry per
	 * dependency with every diagram it breaks.
	 */
	public List findViolations() {
		// A linked map keeps the order in which dependencies were first met, so the result lists
		// them in model order.
		Map<Object, VSEdgeAsDependency> found = new LinkedHashMap<Object, VSEdgeAsDependency>();
		for (int m = 0; m < getModelCount(); m++) {
			RuntimeModel model = getRuntimeModel(m);
			List associations = model.getViolatingAssociations();
			for (int a = 0; a < associations.size(); a++) {
				RuntimeAssociation v = (RuntimeAssociation) associations.get(a);
				List deps = v.getDependencies();
				for (int d = 0; d < deps.size(); d++) {
					LSRDependency dep = (LSRDependency) deps.get(d);
					// Keyed by the dependency itself, so one found in two diagrams gets a second
					// violation entry rather than a second object.
					VSEdgeAsDependency vs = found.get(dep);
					if (vs == null) {
						vs = new VSEdgeAsDependency(dep.getEdge());
						found.put(dep, vs);
					}
					vs.addViolation(model.getName(), v.getCell(), v.getTarget());
				}
			}
		}
		return new ArrayList(found.values());
	}
}
