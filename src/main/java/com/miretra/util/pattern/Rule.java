package com.miretra.util.pattern;

/**
 * Describes a rule kind: how many columns its lines have, how a line becomes a ParsedLine, and how
 * that line compiles into a PatternTemplate.
 */
public interface Rule {

  /**
   * @return The number of fields to expect within a tab-delimited result string for
   * this rule. Valid results are 1 & 2
   */
  public abstract int getColumnCount();

  /**
   * Prepares an empty {@link ParsedLine} for this rule.
   * @return an uninitialised {@link ParsedLine} instance which
   * is wired to this rule.
   */
  public abstract ParsedLine newResult();

  /**
   * Compiles a parsed line into a template. Failures are reported as RuleException.
   */
  public PatternTemplate apply(ParsedLine result) throws RuleException;

  /**
   * Returns the description of this rule.
   */
  public abstract String getDescription();

  /**
   * Returns the description of the input expression.
   */
  public abstract String getInputDescription();

  /**
   * Returns the description of the output expression, or null if no output is permitted.
   */
  public abstract String getOutputDescription();


  /**
   * Formats the rule result so that it can be displayed in the user interface.
   * @param result The result to format for display.
   * @return The result as a string, typically containing the input pattern on
   * the left followed by a tab followed by the output pattern on the right. If the
   * rule cannot accept output, only the input pattern need be displayed.
   */
  public abstract String formatResult(ParsedLine result);


  /**
   * Parses a line into a result for this rule.
   * @return A result with the same number of columns defined for this rule.
   * @param line Must have the required number of elements, delimited by a tab or a comma.
   */
  public abstract ParsedLine parseLine(String line);

}
