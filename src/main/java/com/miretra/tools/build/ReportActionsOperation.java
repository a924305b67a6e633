/*
 * Configures the actions report by setting the inherited default output file name to
 * report-actions.xml and supplying the type name, title and description shown in the wizard.
 */
package com.miretra.tools.build;

public class ReportActionsOperation extends OutputFileOperation {

	/**
	 * Constructor for ReportActionsOperation.
	 */
	public ReportActionsOperation() {
		super();
		// Assigned after super() returns, so the parent constructor never sees this name.
		outputFileName = "report-actions.xml";
	}

	@Override
	public String getTypeName() {
		return "report-actions";
	}

	/**
	 * @see com.miretra.tools.build.Operation#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Report Actions";
	}

	/**
	 * @see com.miretra.tools.build.Operation#getDescription()
	 */
	@Override
	public String getDescription() {
		return "As part of S101Headless it is possible to output all "
				+ "Structure101 Studio actions to an XML file.";
	}

}
