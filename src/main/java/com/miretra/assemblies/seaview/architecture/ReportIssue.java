/*
 * Represents one reported issue with its location fields and an ordered list of events, exactly
 * one of which is flagged main. It writes itself as a JSON object and is ordered by file, then
 * function, then subcategory.
 */
package com.miretra.assemblies.seaview.architecture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportIssue extends JsonElement implements Comparable{

	private String checker = "structure101-report-architecture";
	private String extra = "Violation";
	private String file;
	private String function;
	private String subcategory;
	private List events = new ArrayList();
	/**
	 * Points to the event currently flagged main; it is null until the first addEvent.
	 */
	private ReportEvent primaryEvent = null;

	public ReportIssue(String checker, String extra, String file, String function, String subcategory) {
		
		this.checker = checker;
		this.extra = extra;
		this.file = file;
		this.function = function;
		this.subcategory = subcategory;

	}

	/**
	 * The first event becomes main; a later event takes over only if its weight is strictly
	 * greater, so a tie keeps the earlier one. Example: weights 3, 5, 5 make the 5 added second
	 * the main event, and the last one stays non-main.
	 */
	public ReportEvent addEvent(ReportEvent event) {
		if(primaryEvent == null) {
			primaryEvent = event;
			primaryEvent.setMain(true);
		}else{
			if(primaryEvent.getWeight()<event.getWeight()){
				primaryEvent.setMain(false);
				primaryEvent = event;
				primaryEvent.setMain(true);
			}else{
				primaryEvent.setMain(true);
				event.setMain(false);
			}
		}
		events.add(event);
		return event;
	}
	/**
	 * Returns the internal list itself, so changes a caller makes show up in toString.
	 */
	public List getEvents(){
		return this.events;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(quote("checker")+ " : " + quote(checker));
		sb.append(",\n\t");
		sb.append(quote("extra")+ " : " + quote(extra));
		sb.append(",\n\t");
		sb.append(quote("file")+ " : " + quote(file));
		sb.append(",\n\t");
		sb.append(quote("function")+ " : " + quote(function));
		sb.append(",\n\t");
		sb.append(quote("subcategory")+ " : " + quote(subcategory));
		sb.append(",\n\t");
		// The events key is written only when at least one event was added.
		if (events.size() > 0) {
			sb.append(quote("events") + " : [");
			for (Iterator evI = events.iterator(); evI.hasNext();) {
				ReportEvent ev = (ReportEvent) evI.next();
				sb.append(ev + ",");
			}
			sb.deleteCharAt(sb.length()-1); // last comma is removed
			sb.append("\t]");
		}
		sb.append("\n\t}");
		return sb.toString();
	}

	/**
	 * Equality uses only file, function and subcategory; checker, extra and events are ignored.
	 */
	public boolean equals(Object o) {
		if (o instanceof ReportIssue) {
			ReportIssue issue = (ReportIssue)o;
			if(issue.file.equals(this.file) &&
				issue.function.equals(this.function) &&
				issue.subcategory.equals(this.subcategory)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the other issue against this one, which reverses the natural order: for files "a"
	 * and "b", "b".compareTo("a") is positive, so "a" sorts after "b".
	 */
	public int compareIssues(ReportIssue other) {
		if(other.file.equals(this.file)) {
			if(other.function.equals(this.function)) {
				return other.subcategory.compareTo(this.subcategory);
			}else{
				return other.function.compareTo(this.function);
			}
		}else{
			return other.file.compareTo(this.file);
		}
	}

	public int compareTo(Object o) {
		return this.compareIssues((ReportIssue)o);
	}
}
