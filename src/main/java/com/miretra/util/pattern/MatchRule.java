package com.miretra.util.pattern;

/**
 * A pattern rule which supports wildcard matching (only used in
 * input expressions in this context).
 */
public class MatchRule extends PatternTemplate {


  /**
   * Negation is refused, so a pattern longer than one character that starts with ! throws.
   */
  public MatchRule(String pattern, char separator) throws RuleException {
    this(pattern, separator, false);
  }


  /**
   * Creates a new rule from the supplied pattern and using the supplied
   * separator.
   * 
   * @param pattern A wildcard pattern.
   * @param separator The separator character that sub expressions are delimited by.
   * @param negate true to allow the expression to be negated using an initial ! character.
   * @throws RuleException If the expression is invalid.
   */
  public MatchRule(String pattern, char separator, boolean negate) throws RuleException {
    super(pattern, separator, negate);
  }



  @Override
  protected void validateToken(Token2 t) throws RuleException {
    // Variables belong only in output patterns, so any token starting with { is rejected.
    if (t.isVariable()) {
      throw new RuleException("Cannot use variable markers '{' and '}' in input rules", String
          .valueOf(chars));
    }
  }

  
  public boolean matches(CharSequence input) {
    PatternMatcher pm = new PatternMatcher(this, input);
    // A null root means no complete match, or an error while matching. Negation turns either into
    // true.
    boolean result = pm.root != null;
    if (negated) {
      result = !result;
    }
    return result;
  }



}
