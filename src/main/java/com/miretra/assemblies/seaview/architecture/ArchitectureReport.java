/*
 * Builds a JSON report from one header, a sorted set of source files and a list of issues, written
 * out as text by toString. Sources sit in a TreeSet, so their order and duplicate removal follow
 * SourceFile.compareTo.
 */
package com.miretra.assemblies.seaview.architecture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class ArchitectureReport extends JsonElement{

	List headers = new ArrayList();
	TreeSet sources = new TreeSet();
	List issues = new ArrayList();

	public ArchitectureReport() {
	}

	public void addHeader(ReportHeader header) {
		headers.add(header);
	}

	public void addSource(SourceFile source) {
		sources.add(source);
	}

	public void addIssue(ReportIssue issue) {
		issues.add(issue);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Only the first header is written, and the list must hold at least one header or get(0)
		// throws.
		sb.append(quote("header")+ " : " + headers.get(0));
		sb.append(",\n");
		sb.append(quote("sources") + " : [");
		for (Iterator srcI = sources.iterator(); srcI.hasNext();) {
			SourceFile src = (SourceFile) srcI.next();
			sb.append(src + ",");
		}
		// Drops the comma after the last entry; with no sources the last character is still '['
		// and nothing is removed, e.g. "[a,b," becomes "[a,b" while "[" stays "[".
		if(sb.charAt(sb.length()-1) != '[') sb.deleteCharAt(sb.length()-1);
		sb.append("],\n");
		sb.append(quote("issues") + " : [");
		for (Iterator isI = issues.iterator(); isI.hasNext();) {
			ReportIssue iss = (ReportIssue) isI.next();
			// Issues are separated by a newline and comma, and the final trailing comma is
			// stripped the same way as for sources.
			sb.append(iss + "\n,");
		}
		if(sb.charAt(sb.length()-1) != '[') sb.deleteCharAt(sb.length()-1);
		sb.append("]\n");
		sb.append("}");
		return sb.toString();
	}

}
