/*
 * The report-architecture operation. Its output file defaults to report-architecture.xml in the
 * output directory, and its type name, title and description are fixed strings.
 */
package com.miretra.tools.build;

public class ReportArchitectureOperation extends OutputFileOperation {
	
	public ReportArchitectureOperation(){
		this.outputFileName = "report-architecture.xml";
	}
	
	@Override
	public String getTypeName() {
		return "report-architecture";
	}

	@Override
	public String getTitle() {
		return "Report Architecture";
	}

	@Override
	public String getDescription() {
		return "As part of S101Headless it is possible to output all Structure101 Studio architecture diagrams to image files and xml.";
	}
}
