/*
 * Represents one rule line: input, optional output and an active flag, plus a lazily compiled
 * template. The rule does the parsing, formatting and compiling, and the line caches the outcome.
 * The first call to getTemplate, getResult or getError compiles. Either the template or the error
 * is cached until setInput, setOutput or copyFrom clears it. Equality and hashing use only input
 * and output, so lines differing only in rule or active flag are equal.
 */
package com.miretra.util.pattern;

/**
 * One line of a rule list (an exclude, a transformation...): the input pattern, the optional
 * output pattern, and whether the line is active. The line compiles through its {@link Rule} into
 * a template on first use; a compile failure is kept as the line's error. Two lines are equal
 * when their input and output are.
 */
public class ParsedLine {

	private final Rule rule;
	private String input;
	private String output;
	private boolean active = true;
	/**
	 * Cached compile outcome. At most one of template and error is non-null; both null means no
	 * compile attempt since the last change.
	 */
	private PatternTemplate template;
	private RuleException error;

	public ParsedLine(Rule rule) {
		this.rule = rule;
	}

	/** A line of text in the rule's format (input, or input and output split by TAB or comma). */
	public ParsedLine(Rule rule, String line) {
		this.rule = rule;
		// With no rule, or a one-column rule, the whole text is the input. Otherwise the rule
		// parses the text, and its input, output and active flag are copied.
		if (rule == null || rule.getColumnCount() == 1)
			this.input = line;
		else
			copyFrom(rule.parseLine(line));
	}

	public ParsedLine(Rule rule, String input, String output) {
		this.rule = rule;
		this.input = input;
		this.output = output;
	}

	/** A copy of another line under the given rule. */
	public ParsedLine(Rule rule, ParsedLine other) {
		this.rule = rule;
		copyFrom(other);
	}

	public void copyFrom(ParsedLine other) {
		this.input = other.input;
		this.output = other.output;
		this.active = other.active;
		// Drops this line's cached outcome, so the copied text is compiled afresh.
		clear();
	}

	private void clear() {
		template = null;
		error = null;
	}

	public Rule getRule() {
		return rule;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
		// Any change to input or output clears the cache, so the next getter recompiles.
		clear();
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
		clear();
	}

	public String getExpression() {
		return input;
	}

	public String getPattern() {
		return input;
	}

	public String getReplacement() {
		return output;
	}

	/** The line as shown to the user. */
	public String getText() {
		// Without a rule, only the input is shown.
		return rule != null ? rule.formatResult(this) : input;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		// Does not clear the cache, because the active flag plays no part in compiling.
		this.active = active;
	}

	/** Same flag as {@link #isActive()}: an inactive line takes no part in matching. */
	public boolean isEnabled() {
		return active;
	}

	public void setEnabled(boolean enabled) {
		this.active = enabled;
	}

	private void compile() {
		// Compiles at most once per change: after a success or a RuleException, later calls return
		// the cached result.
		if (template == null && error == null) {
			if (rule == null) {
				// Without a rule, the line can never compile. The error is cached like any other.
				error = new RuleException("No rule for this line", input);
				return;
			}
			try {
				template = rule.apply(this);
				// A rule that returns null without throwing still leaves an error, so getError is
				// non-null whenever getTemplate is null after compiling.
				if (template == null)
					error = new RuleException("Unspecified error", input);
			} catch (RuleException e) {
				// Only RuleException is cached. Other exceptions pass to the caller and leave the
				// cache empty, so the next call tries again.
				error = e;
			}
		}
	}

	/** The compiled template, or null when the line does not compile. */
	public PatternTemplate getTemplate() {
		compile();
		return template;
	}

	public PatternTemplate getResult() {
		return getTemplate();
	}

	/** Why the line does not compile, or null. */
	public RuleException getError() {
		compile();
		return error;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ParsedLine))
			return false;
		ParsedLine other = (ParsedLine) o;
		// Rule and active flag are ignored here and in hashCode, keeping the two consistent.
		return java.util.Objects.equals(input, other.input) && java.util.Objects.equals(output, other.output);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(input, output);
	}

	@Override
	public String toString() {
		return getText();
	}
}
