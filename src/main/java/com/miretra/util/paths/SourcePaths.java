/*
 * Reads and writes a source path list as "path" children carrying a "value" attribute. Reading
 * resolves relative values against a base directory. Writing rewrites each path relative to a
 * given directory through PathUtil and then normalizes it. The duplicate and null rules of
 * SourcePathList apply on every add.
 */
package com.miretra.util.paths;

import java.io.File;

import org.jdom2.Element;

import com.miretra.util.io.PathUtil;

/**
 * The source paths of a project as kept in its project file: "path" child elements, each path
 * stored relative to the project's base directory where it lies below it.
 */
public class SourcePaths extends SourcePathList {

	public SourcePaths() {
	}

	/** Replaces the content with another's. */
	public void copyFrom(SourcePaths other) {
		// Clears first, so the result is exactly the other's list and order.
		clear();
		addAll(other.getItems());
	}

	/** Adds the paths of the "path" children of the element, resolving relative ones against base. */
	public void read(Element element, File base) {
		for (Element child : element.getChildren("path")) {
			String value = child.getAttributeValue("value");
			// A "path" child without a value attribute is skipped.
			if (value == null)
				continue;
			File f = new File(value);
			// Absolute values are kept as they are. With a null base, relative values are stored
			// unresolved.
			if (!f.isAbsolute() && base != null)
				f = new File(base, value);
			// Duplicates are judged after resolution, so two spellings that resolve to the same
			// path string are stored once.
			add(f.getPath());
		}
	}

	/** Writes a "path" child per path, relative to the given base directory when there is one. */
	public void write(Element element, String relativeTo) {
		for (String path : getItems()) {
			// With no base directory, the stored path is written as it is.
			String value = relativeTo != null ? PathUtil.relativize(new File(relativeTo), new File(path)) : path;
			Element child = new Element("path");
			child.setAttribute("value", PathUtil.normalize(value));
			element.addContent(child);
		}
	}
}
