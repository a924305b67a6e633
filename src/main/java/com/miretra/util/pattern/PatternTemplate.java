package com.miretra.util.pattern;

/**
 * A wildcard pattern for matching separator-delimited strings.
 * 
 * <ul>
 * <li><code>?</code> and <code>*</code> are wildcards
 * <li><code>{n}</code> and <code>{name}</code> are numbered and named variables
 * <li>an initial <code>!</code> negates the pattern where negation is allowed
 * </ul>
 */
public abstract class PatternTemplate {

  /**
   * A literal token.
   */
  public static final int LITERAL = 1;
  /**
   * A token that starts with the separator.
   */
  public static final int SEPARATOR = 2;
  /**
   * A <code>?</code> standing alone between separators.
   */
  public static final int SEPARATOR_MARKER = 3;
  /**
   * A <code>*</code> standing alone between separators.
   */
  public static final int SEPARATOR_OR_NULL = 4;
  /**
   * A <code>?</code> next to other characters.
   */
  public static final int NOT_SEPARATOR_MARKER = 5;
  /**
   * A <code>*</code> next to other characters.
   */
  public static final int WILDCARD = 6;
  /**
   * A numbered variable, e.g. <code>{1}</code>.
   */
  public static final int VARIABLE_1 = 7;
  /**
   * A named variable.
   */
  public static final int VARIABLE_2 = 8;

  /**
   * pattern keeps any leading !, but chars holds the pattern without it. All token offsets index
   * into chars.
   */
  protected final String pattern;
  protected final char chars[];
  protected final char separator;
  protected final Token2 firstToken;
  protected final boolean negated;

  public PatternTemplate(String pattern, char separator, boolean allowNegation)
      throws RuleException {
    if (pattern == null || pattern.length() == 0) {
      throw new RuleException("Pattern cannot be null or empty!", null);
    } else if (pattern.length() > 1 && pattern.charAt(0) == '!') {
      if (allowNegation) {
        this.chars = pattern.substring(1).toCharArray();
        negated = true;
      } else {
        throw new RuleException("Neagation not supported in this context", pattern);
      }
    } else {
      this.chars = pattern.toCharArray();
      negated = false;
    }
    this.pattern = pattern;
    this.separator = separator;
    // Building the first token tokenizes and validates the whole pattern, with each token
    // constructing the next.
    this.firstToken = new Token2(null);
  }

  /**
   * Called once per token from the Token2 constructor, last token first, before subclass
   * constructors have run.
   */
  protected abstract void validateToken(Token2 t) throws RuleException;

  public final char getSeparator() {
    return separator;
  }

  @Override
  public final String toString() {
    StringBuffer result = new StringBuffer();
    if (negated) {
      result.append('!');
    }
    Token2 tempToken = firstToken;
    while (tempToken != null) {
      result.append(tempToken);
      tempToken = tempToken.next;
    }
    return result.toString();
  }

  public final boolean isNegated() {
    return negated;
  }

  public final Token2 getFirstToken() {
    return firstToken;
  }

  public final int countVariables() {
    int wc = 0;
    Token2 t = firstToken;
    while (t != null) {
      if (t.isWildcard()) {
        wc++;
      }
      t = t.next;
    }
    return wc;
  }

  /**
   * number counts ? and * tokens from 0. Returns null when there are fewer.
   */
  final Token2 getVariable(int number) {
    int wc = 0;
    Token2 t = firstToken;
    while (t != null) {
      if (t.isWildcard()) {
        if (wc == number) {
          return t;
        }
        wc++;
      }
      t = t.next;
    }
    return null;
  }

  public final String getPattern() {
    return pattern;
  }

  /**
   * One token of the pattern: a literal run, a single separator, ? or *, or a {...} variable.
   * Tokens form a doubly linked list over chars.
   */
  public final class Token2 {

    final int start;
    final int length;
    final Token2 previous, next;
    final int type;
    Token2 link;


    private Token2(Token2 previous) throws RuleException {
      this.previous = previous;
      this.start = previous == null ? 0 : previous.start + previous.length;
      if (isSpecial(chars[start])) {
        if (chars[start] != '{') {
          length = 1;
        } else {
          // {12} at start 0 gives length 4. {} gives length 2 and is refused.
          length = findCloseBracket();
          if (length == 2) {
            throw new RuleException("Illegal use of {}", String.valueOf(chars));
          }
        }
      } else {
        length = measureLiteral();
      }
      // The next token is built before type is set. It reads only this token's start and length,
      // while type needs next to see what follows.
      if (start + length == chars.length) {
        next = null;
      } else {
        next = new Token2(this);
      }

      // The separator is special, so a token starting with it is always that single character.
      if (followsSeparator(this)) {
        type = SEPARATOR;
      } else if (chars[start] == '?') {
        type = followsSeparator(previous) && followsSeparator(next) ? SEPARATOR_MARKER
            : NOT_SEPARATOR_MARKER;
      } else if (chars[start] == '*') {
        type = followsSeparator(previous) && followsSeparator(next) ? SEPARATOR_OR_NULL
            : WILDCARD;
      } else if (chars[start] == '{') {
        // A digit after { makes a numbered variable, and getNumber parses the whole body. A body
        // such as 1a is refused below.
        type = Character.isDigit(chars[start + 1]) ? VARIABLE_1 : VARIABLE_2;
      } else {
        type = LITERAL;
      }
      if (type == VARIABLE_1) {
        try {
          Integer.parseInt(getBody());
        } catch (NumberFormatException e) {
          throw new RuleException("Illegal variable number " + this, String.valueOf(chars));
        }
      }
      validateToken(this);
    }


    /**
     * Starting with chars[start+1], checks if any of the subsequent characters
     * is a }.
     * @return The distance between start and the close bracket inclusive, or 2 if the
     * close bracket was the next character after the open bracket.
     */
    private int findCloseBracket() throws RuleException {
      for (int i = start + 1; i < chars.length; i++) {
        if (chars[i] == '}') {
          return i - start + 1;
        }
      }
      throw new RuleException("Open bracket '{' but no close bracket '}'", String.valueOf(chars));
    }


    /**
     * A literal run ends before the next separator, ?, * or {, or at the end of chars.
     */
    private int measureLiteral() {
      int i = start + 1;
      for (; i < chars.length; i++) {
        if (isSpecial(chars[i])) {
          break;
        }
      }
      return i - start;
    }

    private boolean isSpecial(char ch) {
      return ch == separator || ch == '?' || ch == '*' || ch == '{';
    }

    /**
     * A null token stands for a pattern edge and counts as a separator.
     */
    private boolean followsSeparator(Token2 token) {
      return token == null || chars[token.start] == separator;
    }

    boolean isWildcard() {
      return chars[start] == '*' || chars[start] == '?';
    }

    public boolean isVariable() {
      return chars[start] == '{';
    }

    @Override
    public String toString() {
      return String.valueOf(chars, start, length);
    }

    char charAt(int i) {
      return chars[start + i];
    }

    /**
     * @return The number encoded within the {}
     * @exception IllegalStateException If called for a token that is not {type=VARIABLE_1}
     */
    public int getNumber() {
      if (type != VARIABLE_1) {
        throw new IllegalStateException();
      }
      return Integer.parseInt(getBody());
    }

    /**
     * @return The name of variable enclosed within the braces
     * @exception IllegalStateException If called for a token that is not {type=VARIABLE_2}
     */
    public String getName() {
      if (type != VARIABLE_2) {
        throw new IllegalStateException();
      }
      return getBody();
    }

    private String getBody() {
      // Strips the braces, so {name} gives name.
      return String.valueOf(chars, this.start + 1, this.length - 2);
    }
  } // End of inner class Token2



}
