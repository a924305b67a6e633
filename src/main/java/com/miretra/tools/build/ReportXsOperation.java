/*
 * The XS report operation. Its output file defaults to report-xs.xml in the output directory, and
 * its type name, title and description are fixed.
 */
package com.miretra.tools.build;

public class ReportXsOperation extends OutputFileOperation {
	
	public ReportXsOperation(){
		this.outputFileName = "report-xs.xml";
	}

	@Override
	public String getTypeName() {
		return "report-xs";
	}

	@Override
	public String getTitle() {
		return "Report XS";
	}

	@Override
	public String getDescription() {
		return "As part of S101Headless it is possible to output the Structure101 Studio XS offenders to an XML file.";
	}
}
