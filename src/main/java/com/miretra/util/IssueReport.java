/*
 * Collects categories of issues, each a named table with an optional header and rows appended in
 * order, and writes them as plain text. Categories enter only through the protected addCategory,
 * so a subclass fills the report. print walks the categories in insertion order and relies on
 * IssueRecord.toString for the tab-separated lines.
 */
package com.miretra.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Issues met while building a model, grouped into categories; each category is a table with a
 * header row.
 */
public class IssueReport {

	/** The issues of one kind. */
	public static class Category {
		private final String name;
		private final String description;
		private final IssueRecord header;
		private final List<IssueRecord> rows = new ArrayList<>();

		public Category(String name, String description, IssueRecord header) {
			this.name = name;
			this.description = description;
			this.header = header;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public IssueRecord getHeader() {
			return header;
		}

		public void addRow(IssueRecord row) {
			rows.add(row);
		}

		public int getRowCount() {
			return rows.size();
		}

		public IssueRecord getRow(int i) {
			return rows.get(i);
		}

		/** The name, as shown in a list of categories. */
		@Override
		public String toString() {
			// Adds the row count, so a category X with 3 rows reads X (3).
			return name + " (" + rows.size() + ")";
		}
	}

	private final List<Category> categories = new ArrayList<>();

	protected void addCategory(Category c) {
		categories.add(c);
	}

	public int getCategoryCount() {
		return categories.size();
	}

	public Category getCategory(int i) {
		return categories.get(i);
	}

	/** Writes every category as text: its name, description, header and rows, tab separated. */
	public void print(PrintStream out) {
		for (Category c : categories) {
			out.println(c.getName());
			out.println(c.getDescription());
			// A null header is skipped, so a category can be a plain list of rows.
			if (c.getHeader() != null)
				out.println(c.getHeader());
			for (int i = 0; i < c.getRowCount(); i++)
				out.println(c.getRow(i));
			// A blank line separates one category from the next.
			out.println();
		}
	}
}
