/*
 * Creates a PatternListModel for a rule and a RuleTable that shows it, and exposes both. The
 * nested model only adds pattern-named forms of the rule table model's setRules and getRules.
 */
package com.miretra.widgets.patterns;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.widgets.rules.RuleTable;
import com.miretra.widgets.rules.RuleTableModel;

import java.util.List;

/**
 * The editor of a list of patterns (such as the excludes of a project), each written in the
 * syntax of one rule: a rule table over the list, which its model holds.
 */
public class PatternListEditor {

	private final PatternListModel model;

	private final RuleTable table;

	/**
	 * @param embedded true when the table is embedded in a larger frame (see {@link RuleTable})
	 */
	public PatternListEditor(Rule rule, boolean embedded) {
		this.model = new PatternListModel(rule);
		// The model is created first because the table receives it at construction.
		this.table = new RuleTable(rule, model, embedded);
	}

	/** The patterns being edited. */
	public PatternListModel getModel() {
		return model;
	}

	/** The table showing the patterns, with the actions that edit them. */
	public RuleTable getTable() {
		return table;
	}

	/** The rows of a pattern editor: its patterns, in order. */
	public static class PatternListModel extends RuleTableModel {

		public PatternListModel(Rule rule) {
			super(rule);
		}

		/** Shows exactly the given patterns (copied); null shows none. */
		public void setPatterns(List<ParsedLine> patterns) {
			// Null becomes an empty list, so setRules always receives a list.
			setRules(patterns != null ? patterns : java.util.Collections.<ParsedLine>emptyList());
		}

		/** A copy of the patterns as they stand. */
		@SuppressWarnings("unchecked")
		public List<ParsedLine> getPatterns() {
			return getRules();
		}
	}
}
