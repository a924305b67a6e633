/*
 * Static factory whose only product is XML-backed build data for a folder path.
 */
package com.miretra.assemblies.plugin;

public class BuildDataFactory {

	private BuildDataFactory()
	{
		// static class
	}

	public static IBuildData getInstance(String path) {
		return new XmlBuildData(path);
	}

}
