/*
 * Compiles a two-column parsed line into a ReplacementRule that rewrites input matched by the
 * first pattern into the second pattern.
 */
package com.miretra.util.pattern;

public class MappingRule extends RuleMapper {

  public MappingRule(char separator) {
    super(separator);
  }

  @Override
  public final int getColumnCount() {
    return 2;
  }

  @Override
  protected PatternTemplate compile(ParsedLine result) throws RuleException {
    return new ReplacementRule(result.getInput(), result.getOutput(), separator);
  }

  @Override
  public String getInputDescription() {
    return "Match expression";
  }

  @Override
  public String getOutputDescription() {
    return "Output expression";
  }

}
