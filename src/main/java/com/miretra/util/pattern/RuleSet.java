package com.miretra.util.pattern;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of match rules.
 */
public class RuleSet {

  private final MatchRule[] rules;

  /**
   * Construct the rule set using 'parsed lines'.
   * @param lines The lines that have been parsed into rules.
   */
  public RuleSet(List lines) {
    // Disabled lines and lines without a template are skipped. Order is kept, so findMatch returns
    // the earliest matching line.
    List tempRules = new ArrayList();
    for (Iterator i = lines.iterator(); i.hasNext();) {
      ParsedLine line = (ParsedLine) i.next();
      if (line.isEnabled()) {
        PatternTemplate pt = line.getTemplate();
        if(pt != null) {
          tempRules.add(pt);
        }
      }
    }
    rules = new MatchRule[tempRules.size()];
    tempRules.toArray(rules);
  }

  public int size() {
    return rules.length;
  }

  /**
   * Stops at the first rule that matches. An empty set matches nothing.
   */
  public boolean matchesAny(CharSequence group) {
    for (int i = 0; i < rules.length; i++) {
      if (rules[i].matches(group)) {
        return true;
      }
    }
    return false;
  }



  /**
   * Locate the rule (if any) that matches the specified group
   * @param group The group to be found.
   * @return The first match within the set, or null.
   */
  public MatchRule findMatch(CharSequence group) {
    for (int i = 0; i < rules.length; i++) {
      if (rules[i].matches(group)) {
        return rules[i];
      }
    }
    return null;
  }

}
