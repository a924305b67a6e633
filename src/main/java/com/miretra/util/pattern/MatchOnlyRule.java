/*
 * Compiles a one-column parsed line into a MatchRule over the given separator; with no output
 * column, the output description is null.
 */
package com.miretra.util.pattern;

public class MatchOnlyRule extends RuleMapper {

  public MatchOnlyRule(char separator) {
    super(separator);
  }

  @Override
  public int getColumnCount() {
    return 1;
  }



  @Override
  protected PatternTemplate compile(ParsedLine result) throws RuleException {
    // Passing true lets a leading ! invert what matches() returns.
    return new MatchRule(result.getInput(), separator, true);
  }

  @Override
  public String getInputDescription() {
    return "Match expression";
  }

  @Override
  public String getOutputDescription() {
    return null;
  }

}
