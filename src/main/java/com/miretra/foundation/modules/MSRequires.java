/*
 * Names a required module and its kind, with the name normalized like module names so that
 * MSModel.findModule can look it up.
 */
package com.miretra.foundation.modules;

/**
 * A module that another module requires, by name and packaging kind.
 */
public class MSRequires {

	public final String name;
	public final String kind;

	public MSRequires(String name, String kind) {
		this.name = MSModule.normalize(name);
		this.kind = kind;
	}

	public final String getModuleName() {
		return this.name;
	}
}
