/*
 * Writes the report's header object with a version number and a format name; the no-argument
 * constructor keeps the defaults version 1 and "cov-import-results input".
 */
package com.miretra.assemblies.seaview.architecture;

public class ReportHeader extends JsonElement {

	private int version=1;
	private String format = "cov-import-results input";

	public ReportHeader() {
		// default constructor
	}

	public ReportHeader(int version, String format) {
		
		this.version = version;
		this.format = format;

	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// The version is written unquoted as a JSON number.
		sb.append(quote("version")+ " : " + version);
		sb.append(" , ");
		sb.append(quote("format")+ " : " + quote(format));
		sb.append("}");
		return sb.toString();
	}
}
