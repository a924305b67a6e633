/*
 * Holds one located event of an issue (tag, text, link, file and line) and writes it as an
 * indented JSON object. The weight and the main flag let ReportIssue mark a single event as
 * primary.
 */
package com.miretra.assemblies.seaview.architecture;

public class ReportEvent extends JsonElement{

	private String tag;
	private String description;
	private String linkUrl;
	private String linkText;
	private String file;
	private int line;
	private boolean main;
	/**
	 * The weight is read only by ReportIssue when choosing the primary event; toString does not
	 * write it.
	 */
	private int weight = 0;

	public ReportEvent(String tag, String description, String linkUrl, String linkText, String file, int line, boolean main, int weight) {
		
		this.tag = tag;
		this.description = description;
		this.linkUrl = linkUrl;
		this.linkText = linkText;
		this.file = file;
		// Line numbers below 1 are raised to 1, so 0 or -5 are both stored as 1.
		if(line<1) this.line = 1;
		else this.line = line;
		this.main = main;
		this.weight = weight;

	}

	public void setMain(boolean main) {
		this.main = main;
	}
	
	public int getWeight(){
		return this.weight;
	}
	
	/**
	 * String fields pass through quote, so a null field appears as the text "null"; line and main
	 * are written unquoted as a JSON number and boolean.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\t\t{");
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append(quote("tag")+ " : " + quote(tag));
		sb.append(',');
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append(quote("description")+ " : " + quote(description));
		sb.append(',');
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append(quote("linkUrl")+ " : " + quote(linkUrl));
		sb.append(',');
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append(quote("linkText")+ " : " + quote(linkText));
		sb.append(',');
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append(quote("file")+ " : " + quote(file));
		sb.append(',');
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append(quote("line")+ " : " + line);
		sb.append(',');
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append(quote("main")+ " : " + main);
		sb.append('\n'); sb.append('\t'); sb.append('\t');
		sb.append("}");
		sb.append('\n');
		return sb.toString();
	}

}
