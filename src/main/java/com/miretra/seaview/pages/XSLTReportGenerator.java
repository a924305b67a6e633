/*
 * Builds a summary report without a window, in three calls made in order. createReport makes a
 * ReportModel whose root element is named by getRootName and sets it up on the source. populate
 * runs the collectors to fill that model. transform then writes it through the stylesheet given at
 * construction.
 */
package com.miretra.seaview.pages;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * The headless summary report: a {@link PublishConfig} read from an already parsed configuration
 * document, whose runs use a {@link ReportModel}.
 */
public class XSLTReportGenerator extends PublishConfig {

	public XSLTReportGenerator(Document config, URL xsl) {
		super(config, xsl);
	}

	/** A new report on the given source (see {@link PublishConfig#createContext}). */
	public ReportModel createReport(Object source, PrintStream out, boolean echo) {
		ReportModel report = new ReportModel(new Element(getRootName()), out, echo);
		// The context is set up on the source here, so that populate later works on a fully
		// prepared report.
		initContext(report, source);
		return report;
	}

	/** Runs the collectors, building the report's XML. */
	public void populate(ReportModel report) {
		process(report);
	}

	/** Renders the report's XML through the stylesheet into the stream, and closes it. */
	public void transform(ReportModel report, OutputStream stream) {
		write(report, stream);
	}
}
