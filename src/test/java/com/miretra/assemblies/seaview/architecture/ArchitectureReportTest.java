/*
 * Builds an architecture report whose source path is full of backslashes and whose event
 * description holds quotes and a newline, then parses the report's text with Gson and checks that
 * each string reads back unchanged, so whatever escaping the report does must round-trip.
 */
package com.miretra.assemblies.seaview.architecture;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/**
 * The architecture report is JSON that a reader can parse, whatever paths and texts it holds.
 */
class ArchitectureReportTest {

	@Test
	void windowsPathsAndQuotedTextsStayValidJson() {
		String file = "C:\\src\\app\\Main.java";
		// Quotes and a line break are characters that JSON only accepts inside a string when
		// escaped.
		String description = "Rule \"no cycles\" broken\nat Main";
		ArchitectureReport report = new ArchitectureReport();
		report.addHeader(new ReportHeader());
		report.addSource(new SourceFile(file, "UTF-8"));
		ReportIssue issue = new ReportIssue("arch", "Extra-0", file, "call", "Architecture Violation");
		issue.addEvent(new ReportEvent("AA.call", description, "http://ui", "details", file, 12, false, 1));
		report.addIssue(issue);

		JsonObject json = JsonParser.parseString(report.toString()).getAsJsonObject();
		assertEquals(file, json.getAsJsonArray("sources").get(0).getAsJsonObject().get("file").getAsString());
		JsonObject event = json.getAsJsonArray("issues").get(0).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject();
		assertEquals(file, event.get("file").getAsString());
		assertEquals(description, event.get("description").getAsString());
	}
}
