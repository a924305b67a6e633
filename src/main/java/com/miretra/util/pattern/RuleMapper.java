package com.miretra.util.pattern;

import java.util.StringTokenizer;

/**
 * Base for rule kinds that split a text line into one or two columns and compile it into a
 * PatternTemplate with the given separator.
 */
public abstract class RuleMapper implements Rule {

  protected final char separator;
  private String description;

  public RuleMapper(char separator) {
    this.separator = separator;
  }



  /**
   * As for {@link #apply(ParsedLine)}, but without the necessity to wrap generic
   * exceptions in {@link RuleException}s - the superclass does it automatically.
   */
  protected abstract PatternTemplate compile(ParsedLine result) throws RuleException;

  /**
   * Returns an uninitialised {@link ParsedLine} instance which is wired to this rule. Subclasses
   * may override this method to produce instances of their own {@link ParsedLine} subclass.
   */
  @Override
  public ParsedLine newResult() {
    return new ParsedLine(this);
  }

  @Override
  public final PatternTemplate apply(ParsedLine result)
      throws RuleException {
    // Any other exception from compile, runtime ones included, becomes a RuleException carrying
    // the line's input. RuleExceptions pass through unchanged.
    try {
      return compile(result);
    } catch (RuleException e) {
      throw e;
    } catch (Exception e) {
      throw new RuleException(e.toString(), result.getInput());
    }
  }


  /**
   * @return Returns the description.
   */
  @Override
  public String getDescription() {
    return description;
  }


  @Override
  public String formatResult(ParsedLine result) {
    StringBuffer text = new StringBuffer();
    text.append(result.getInput());
    // Single-column rules show only the input. Otherwise input and output are joined by a TAB, and
    // StringBuffer prints a null output as the text null.
    if (getColumnCount() != 1) {
      text.append('\t');
      text.append(result.getOutput());
    }
    return text.toString();
  }



  @Override
  public ParsedLine parseLine(String text) {
    ParsedLine result = newResult();
    // A single-column rule keeps the whole line as input, tabs and commas included.
    if (getColumnCount() == 1) {
      result.setInput(text);
    } else {
      // StringTokenizer drops empty tokens, so "\tx" gives input x and no output. A line of only
      // delimiters throws NoSuchElementException.
      StringTokenizer tokens = tokenize(text);
      result.setInput(tokens.nextToken());
      parseOutput(result, tokens);
    }
    return result;
  }

  /**
   * Called by {@link #parseLine(String)} to 'read' the output for the line. This default
   * implementation reads at most one more token, which is taken as the output pattern.
   * Subclasses which expect more than one token should therefore override this method.
   *
   * @param result The result being populated by calling the appropriate methods.
   * @param tokens The tokenizer being used to split up the line.
   */
  protected void parseOutput(ParsedLine result, StringTokenizer tokens) {
    // Tokens after the second are ignored. With none left, the output stays unset.
    if (tokens.hasMoreTokens()) {
      result.setOutput(tokens.nextToken());
    }
  }


  private StringTokenizer tokenize(String text) {
    // A TAB takes priority, so in "a,b\tc" the input is "a,b". A comma is the delimiter only when
    // the line has no TAB.
    if (text.indexOf('\t') != -1) {
      return new StringTokenizer(text, String.valueOf('\t'));
    } else if (text.indexOf(',') != -1) {
      return new StringTokenizer(text, ",");
    } else {
      throw new IllegalArgumentException("Invalid format. Line should contain \n"
          + "the input pattern followed by a TAB followed \nby the output pattern");
    }
  }
}
