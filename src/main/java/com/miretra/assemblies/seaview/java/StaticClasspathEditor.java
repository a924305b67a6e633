/*
 * Binds a ClasspathPanel to a static class path page, passing true and the page's title to the
 * panel.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.ClasspathPanel;

/**
 * The class path editor of a {@link StaticClasspathPage}: the jars and class folders listed by
 * hand, with the tip on the ways to add them; its file chooser is titled as the page is.
 */
class StaticClasspathEditor extends ClasspathPanel {

	StaticClasspathEditor(StaticClasspathPage page) {
		super(true, page.getTitle());
	}
}
