/*
 * A dependency report operation whose output file defaults to report-dependencies.tab in the
 * output directory. Its title and description both return the type name.
 */
package com.miretra.tools.build;

import org.jdom.Element;

public class ReportDependenciesOperation extends OutputFileOperation {
	
	public ReportDependenciesOperation(){
		this.outputFileName = "report-dependencies.tab";
	}
	
	@Override
	public String getTypeName() {
		return "Report Dependencies";
	}

	@Override
	public String getTitle() {
		return this.getTypeName();
	}

	@Override
	public String getDescription() {
		return this.getTypeName();
	}

	@Override
	public Element toElement(){
		return null;
	}
}
