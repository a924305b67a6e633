/*
 * Builds the report in one pass, creating each category the first time its name occurs, so
 * categories appear in first-seen order and rows in issue order.
 */
package com.miretra.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An {@link IssueReport} made from a plain list of issues. An issue that is a text of the form
 * "category: message" goes to that category; any other issue goes to the category named after its
 * class, with its message (a Throwable's message, else its text) as the row.
 */
public class CategorizedList extends IssueReport {

	public CategorizedList(Collection<?> issues) {
		Map<String, Category> byName = new LinkedHashMap<>();
		for (Object issue : issues) {
			String category;
			String message;
			// Requires text before the separator: "Parse: bad token" goes to category Parse with
			// row "bad token", while ": x" or text without a separator falls to the class branch,
			// category String.
			if (issue instanceof String && ((String) issue).indexOf(": ") > 0) {
				String s = (String) issue;
				category = s.substring(0, s.indexOf(": "));
				// Splits at the first separator only, so "a: b: c" gives category "a" and row "b:
				// c".
				message = s.substring(s.indexOf(": ") + 2);
			} else {
				category = issue.getClass().getSimpleName();
				// A Throwable with no message shows its toString instead.
				message = issue instanceof Throwable && ((Throwable) issue).getMessage() != null
						? ((Throwable) issue).getMessage()
						: String.valueOf(issue);
			}
			Category c = byName.get(category);
			if (c == null) {
				c = new Category(category, "Issues of the kind '" + category + "'", new IssueRecord("Issue"));
				byName.put(category, c);
				addCategory(c);
			}
			c.addRow(new IssueRecord(message));
		}
	}
}
