/*
 * A JarNode under the view builder's names: the constructor passes the module name, resource and
 * version straight to JarNode, and getModuleName returns getModule.
 */
package com.miretra.lang.java.view;

import com.miretra.lang.java.xbase.JarNode;
import com.miretra.util.io.FileLocation;

/**
 * A module (jar) of the Java model as the view builder names it when it places a class: found
 * in the model graph by its module name, and added to the graph when the build made none.
 */
public class ModuleNode extends JarNode {

	public ModuleNode(String moduleName, FileLocation resource, String version) {
		super(moduleName, resource, version);
	}

	public String getModuleName() {
		return getModule();
	}
}
