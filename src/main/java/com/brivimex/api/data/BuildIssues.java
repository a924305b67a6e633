/*
 * The issue list of one build, with a filter that picks issues by issue type.
 */
package com.brivimex.api.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The issues of a build, as sent for the getBuildIssues command.
 */
public class BuildIssues {

	/** The issue types listed in the fat-items table. */
	public static final String[] FAT_ISSUE_TYPES = { "Fat" };

	/**
	 * Starts out empty, never null, until setIssues replaces it; setIssues takes the given list as
	 * it is, and a null list makes getIssues return null.
	 */
	private List<BuildIssue> issues = new ArrayList<>();

	/**
	 * The live list of issues.
	 */
	public List<BuildIssue> getIssues() {
		// Returns the stored list itself, so a caller's changes change this object.
		return issues;
	}

	/**
	 * The issues of the given issue types, in list order.
	 */
	public List<BuildIssue> getIssues(String[] issueTypes) {
		// Matches the issue types by equals, exactly and with case. An empty array gives an empty
		// result; FAT_ISSUE_TYPES keeps only "Fat" issues.
		List<String> types = Arrays.asList(issueTypes);
		List<BuildIssue> result = new ArrayList<>();
		for (BuildIssue issue : issues)
			if (types.contains(issue.getIssueType()))
				result.add(issue);
		return result;
	}

	public void setIssues(List<BuildIssue> issues) {
		this.issues = issues;
	}
}
