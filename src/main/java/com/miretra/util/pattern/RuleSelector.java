package com.miretra.util.pattern;

import com.miretra.util.pattern.PatternTemplate.Token2;

/**
 * Compares two rules and decides winner
 */
public class RuleSelector {

  /**
   * Starts by checking for one or the other being prefixed with a !, in which
   * case we return the one without. Otherwise, comparing tokens from the end, a literal
   * wins over a '?', which wins over a '*'. If all else is equal but one is longer,
   * then return the longer.
   * @return The one we think is most explicit.
   */
  public MatchRule choose(MatchRule one, MatchRule two) {
    // A rule without ! beats a negated one.
    if(one.isNegated() && !two.isNegated()) {
      return two;
    }
    if(two.isNegated() && !one.isNegated()) {
      return one;
    }
    MatchRule result = compareRules(one, two);
    // When both rules are negated the choice is inverted, and a tie yields one.
    if(one.isNegated()) {
      result = result == one ? two : one;
    }
    return result;
  }

  
  /**
   * Compares the rules token by token, starting with the last token.
   * @return The more explicit rule, or null if neither is.
   */
  private MatchRule compareRules(MatchRule one, MatchRule two) {
    // Comparison runs from the last tokens backwards, and the lower precedence value wins. If one
    // rule runs out of tokens first, the longer rule wins.
    Token2 t1 = lastToken(one);
    Token2 t2 = lastToken(two);
    int p1, p2;
    do {
      p1 = precedence(t1);
      p2 = precedence(t2);
      int result = p1-p2;
      if(result<0) {return one;}
      else if(result>0) {return two;}
      
      if(t1.previous == null && t2.previous == null) {
        return null;
      } else if(t1.previous == null && t2.previous != null) {
        return two;
      } else if(t1.previous != null && t2.previous == null) {
        return one;
      }
      t1 = t1.previous;
      t2 = t2.previous;
    } while(true);
  }

  private Token2 lastToken(MatchRule rule) {
    Token2 t = rule.firstToken;
    while(t.next != null) {
      t = t.next;
    }
    return t;
  }

  /**
   * Literals and separators score 0, ? and * inside a segment 1 and 2, and standalone ? and * 3
   * and 4.
   */
  private int precedence(Token2 t) {
    switch(t.type) {
    case PatternTemplate.SEPARATOR_MARKER : return 3;
    case PatternTemplate.SEPARATOR_OR_NULL : return 4;
    case PatternTemplate.NOT_SEPARATOR_MARKER : return 1;
    case PatternTemplate.WILDCARD : return 2;
    default : return 0;
    }
  }


}
