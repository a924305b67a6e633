/*
 * Configures the metrics report by setting the inherited default output file name to
 * report-metrics.xml and supplying the type name, title and description shown in the wizard.
 */
package com.miretra.tools.build;

public class ReportMetricsOperation extends OutputFileOperation {

	/**
	 * Constructor for ReportMetricsOperation.
	 */
	public ReportMetricsOperation() {
		super();
		// Assigned after super() returns, so the parent constructor never sees this name.
		outputFileName= "report-metrics.xml";
	}

	@Override
	public String getTypeName() {
		return "report-metrics";
	}

	/**
	 * @see com.miretra.tools.build.Operation#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Report Metrics";
	}

	/**
	 * @see com.miretra.tools.build.Operation#getDescription()
	 */
	@Override
	public String getDescription() {
		return "As part of S101Headless it is possible to output the "
				+ "Structure101 Studio metrics to an XML file.";
	}

}
