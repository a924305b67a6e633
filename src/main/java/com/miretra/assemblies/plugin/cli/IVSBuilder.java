/*
 * Command-line builder contract: set the native library directory and repository settings, build a
 * folder, then read the results back as strings.
 */
package com.miretra.assemblies.plugin.cli;

public interface IVSBuilder {

	void setDllDirectory(String dllPath);

	void setUserSettings(String server, String project, String snapshot,
			String severity);

	void build(String folder) throws Exception;

	String getViolations();

	String getDiagrams() throws Exception;

	String getXSViolations();
	
	String getActions();

}
