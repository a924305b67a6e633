package com.miretra.util.template;

/**
 * Handles parsing of a template string, tokenizes it, and allows matching with
 * a pattern.
 *
 */
public class Pattern extends Template {

  /**
   * Creates a new template parser using the supplied separator.
   *
   * @param pattern   the template to be used
   * @param separator the (single) character which is to be used to separate directory elements in the template
   * @throws TemplateException if there is a problem parsing the template
   */
  public Pattern(String pattern, char separator) throws TemplateException {
    this(pattern, separator, false);
  }

  public Pattern(String pattern, char separator, boolean optional) throws TemplateException { super(pattern, separator, optional); }

  /**
   * For match patterns, we assume the pattern doesn't contain variables.
   */
  @Override
  protected void checkNode(Template.Token t) throws TemplateException {
    // Any variable marker fails parsing, so a plain Pattern holds only literal, separator and star
    // tokens.
    if (t.isMarker()) {
      throw new TemplateException("Cannot use variable markers '{' and '}' in input rules",
                                  String.valueOf(source));
    }
  }

  /**
   * Returns <code>true</code> if the string provided matches the template described by this object.
   *
   * @param name the name we are testing against the template
   */
  public boolean matches(CharSequence name) {
    boolean b = new Matcher(this, name).isMatch();
    // The negated flag also inverts a match that failed because of an exception.
    if(negated) b = !b;
    return b;
  }
}
