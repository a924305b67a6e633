/*
 * Keeps a list of modules with what each requires, and turns it to and from a JDOM modules
 * element. Each module child holds requires children, and both use the attributes name and kind.
 */
package com.miretra.foundation.modules;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * The modules of a project and what each requires; stored in the project file as a "modules"
 * element.
 */
public class MSModel {

	private final List<MSModule> modules = new ArrayList<MSModule>();

	public MSModel() {
	}

	/**
	 * Reads the model back from the element {@link #toElement()} writes.
	 */
	public MSModel(Element modules) {
		// Missing name or kind attributes come back as null. Names are normalized by the MSModule
		// and MSRequires constructors.
		for (Element m : modules.getChildren("module")) {
			MSModule module = add(new MSModule(m.getAttributeValue("name"), m.getAttributeValue("kind")));
			for (Element r : m.getChildren("requires")) {
				module.addRequires(new MSRequires(r.getAttributeValue("name"), r.getAttributeValue("kind")));
			}
		}
	}

	/**
	 * Adds the module and returns it.
	 */
	public final MSModule add(MSModule module) {
		// Duplicates are not checked, so two modules of the same name can both be held, and
		// findModule gives the first.
		this.modules.add(module);
		return module;
	}

	/**
	 * The module of that name, or null.
	 */
	public final MSModule findModule(String name) {
		// The query is normalized the same way as stored names, so a query of " lib\core " finds a
		// module named lib/core.
		String key = MSModule.normalize(name);
		for (MSModule m : this.modules) {
			if (m.name != null && m.name.equals(key)) {
				return m;
			}
		}
		return null;
	}

	public final List<MSModule> getModules() {
		return this.modules;
	}

	public final Element toElement() {
		Element root = new Element("modules");
		for (MSModule m : this.modules) {
			Element e = new Element("module");
			setAttribute(e, "name", m.name);
			setAttribute(e, "kind", m.kind);
			for (MSRequires r : m.getRequires()) {
				Element re = new Element("requires");
				setAttribute(re, "name", r.name);
				setAttribute(re, "kind", r.kind);
				e.addContent(re);
			}
			root.addContent(e);
		}
		return root;
	}

	private static void setAttribute(Element e, String name, String value) {
		// Null values are left out instead of written, so reading back gives null again.
		if (value != null) {
			e.setAttribute(name, value);
		}
	}
}
