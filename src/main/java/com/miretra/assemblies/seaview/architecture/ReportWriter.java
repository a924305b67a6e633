/*
 * Converts a list of layering dependencies into an ArchitectureReport and writes its JSON text to
 * a file. Each dependency with a source file adds both endpoint files as sources and one issue
 * carrying two events, one for the source location and one for the target.
 */
package com.miretra.assemblies.seaview.architecture;

import com.miretra.foundation.layering.runtime.LayerDependency;
import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ReportWriter {
	
	/**
	 * Returns false only when writing the file fails; errors while building issues are logged, and
	 * whatever was built before them is still written.
	 */
	public static boolean writeReport(List layeringChecks, File outFile, String checkerBase, String uiBase) {
		
		ArchitectureReport report = new ArchitectureReport();
		report.addHeader(new ReportHeader());
		
		int violationIndex = 0;
		
		String description = "More Architecture details here.";
		
		// Add the issues from layering checks
		try {
			for (Iterator lcI = layeringChecks.iterator(); lcI.hasNext();) {
				LayerDependency ld = (LayerDependency)lcI.next();
				String type = ld.getType();
				String source = ld.getSourceFile();
				String target = ld.getTargetFile();
					// Dependencies with no source file are skipped entirely.
					if(source != null) {
						// Both endpoints are recorded with the platform encoding; the TreeSet
						// keeps one entry per file name.
						report.addSource(new SourceFile(source, System.getProperty("file.encoding")));
						report.addSource(new SourceFile(target, System.getProperty("file.encoding")));
						ReportIssue issue;
						// The checker name is checkerBase, a hyphen and the violation type; the
						// dependency type goes into the function field.
						issue = new ReportIssue(checkerBase+"-"+ld.getViolationType(), "Extra-"+violationIndex, source, type, "Architecture Violation");
						ReportEvent event = new ReportEvent("AA."+ld.getViolationType(), "An architecture rule has been violated: the type of violation is [ " + ld.getViolationType()+" ]"
								+ ", the violation is at " + source, uiBase, description, source, ld.getSourceLine(),false,ld.getWeight());
						issue.addEvent(event);
						// Both events share the dependency's weight, so by addEvent's tie rule the
						// source event stays main.
						event = new ReportEvent("AA."+ld.getViolationType(), "An architecture rule has been violated: the type of violation is [ " + ld.getViolationType()+" ]"
								+ ", the violation endpoint is " + target, uiBase, description, target, ld.getTargetLine(),false,ld.getWeight());
						issue.addEvent(event);
						report.addIssue(issue);
					}
			}
		} catch (Throwable t) {
				// Anything thrown while reading the dependencies is logged, and the issues added
				// before it remain in the report.
				HeadwayLogger.info(" JSON creation exception: " + t.getMessage() + t.toString());
		}

		FileWriter outWriter = null;
		try {
			// FileWriter replaces any existing file content and uses the platform default charset.
			outWriter = new FileWriter(outFile);
			outWriter.write(report.toString());
			} catch (IOException ex) {
				return false;
			} finally {
				if (outWriter != null) {
					try {
						// The finally block closes the writer whether or not the write succeeded;
						// an error from close is ignored.
						outWriter.close();
					} catch (IOException ex) {
					}
				}
				outWriter = null;
				outFile = null;
			}
		return true;
	}
}
