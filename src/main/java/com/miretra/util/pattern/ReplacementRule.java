package com.miretra.util.pattern;

/**
 * A rule that maps input matched by an input pattern to an output pattern.
 */
public class ReplacementRule extends PatternTemplate {

  private final MatchRule inputRule;

  /**
   * super tokenizes the output before inputRule exists, so validateToken cannot use it. Linking
   * runs once both are built.
   */
  public ReplacementRule(String input, String output, char separator)throws RuleException {
    super(output, separator, false);
    inputRule = new MatchRule(input, separator, false);
    if (!validate()) {
      throw new UnpairedVariableException(input, output);
    }
  }


  /**
   * Directionality is 1:1 mapping from input wildcards to outputs
   */
  private boolean validate() {
    // Numbered variables link first, so they claim their input wildcards before plain output
    // wildcards pair up.
    Token2 t = firstToken; 
    while(t!=null) {
      if(t.type == VARIABLE_1) {
        if(!linkToPrevious(t)) {
          return false;
        }
      }
      t = t.next;
    }
    
    t = firstToken; 
    while(t!=null) {
      if(t.isWildcard()) {
        if(!linkToSameName(t)) {
          return false;
        }
      }
      t = t.next;
    }
    
    return true;
  }

  private boolean linkToPrevious(Token2 t) {
    int rn = t.getNumber();
    Token2 ti = inputRule.getVariable(rn - 1);
    if (ti!=null && ti.link == null) {
      ti.link = t;
      t.link = ti;
    } else {
      return false;
    }
    return true;
  }
  
  /**
   * An output ? or * pairs with the first unlinked input token of the same type, so a standalone *
   * cannot pair with a * inside a segment.
   */
  private boolean linkToSameName(Token2 t) {
    Token2 ti = inputRule.firstToken;
    while(ti != null) {
      if(ti.link == null && ti.type == t.type) {
        ti.link = t;
        t.link = ti;
        return true;
      }
      ti = ti.next;
    }
    return false;
  }


  @Override
  protected final void validateToken(Token2 t) throws RuleException {
    // This runs from the PatternTemplate constructor before this class's fields are set, so
    // acceptVariable overrides must not rely on instance fields.
    if (t.type == VARIABLE_2 && !acceptVariable(t.getName())) {
      throw new RuleException("Unknown variable '" + t.getName() + "'", String.valueOf(chars));
    }
  }
  

  /**
   * Does not accept named variables. Override to change this behaviour.
   * @param variableName The char sequence between the brackets.
   * @return True to accept the token as a named variable, false 
   * to throw an exception.
   */
  protected boolean acceptVariable(String variableName) {
    return false;
  }
  
  
  /**
   * Resolves a named variable to the text that replaces it in the output.
   * Subclasses that override {@link #acceptVariable(String)} must override this too.
   * @param name The name between the braces.
   * @param context The context in which the mapping will apply.
   */
  protected String resolveVariable(String name, Object context) {
    throw new UnsupportedOperationException(
        "He who overrides acceptNamedVariable() should also override this!");
  }


  /**
   * Maps the input to the output pattern if the input rule matches it.
   * @param context Passed to {@link #resolveVariable(String, Object)} for named variables.
   */
  public final CharSequence replace(CharSequence input, Object context) {
    PatternMatcher pm = new PatternMatcher(inputRule, input);
    if(pm.root != null) {
      StringBuffer result = new StringBuffer();
      Token2 t = firstToken; 
      while(t != null) {
        if(t.type == VARIABLE_2) {
          result.append(resolveVariable(t.getName(), context));
        } else if(t.link == null) {
          result.append(t);
        } else {
          // A linked token copies the text its input token matched.
          PatternMatcher.MatchNode n = pm.findNode(t.link);
          if(n != null) {
            result.append(n.text());
          } else {
            result.append("???");
          }
        }
        t = t.next;
      }
      return result.toString();
    } else {
      long separatorCount = inputRule.pattern.chars().filter(ch -> ch == separator).count();
      if(separatorCount > 0) {
        if(input.chars().filter(ch -> ch == separator).count()+1 == separatorCount
            && inputRule.pattern.indexOf(separator) > -1
            && input.equals(inputRule.pattern.substring(0, inputRule.pattern.lastIndexOf(separator))) 
            && pattern.indexOf(separator) > -1) {
          return pattern.substring(0, pattern.lastIndexOf(separator));
        }
      }
    }
    // Any other unmatched input is returned unchanged.
    return input;
  }


}
