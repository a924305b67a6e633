package com.miretra.util.template;

import com.miretra.logging.HeadwayLogger;

/**
 * A match of a name against a pattern.
 *
 */
public class Matcher {

  /**
   * Constructor - does the matching.
   */
  Matcher(Pattern p, CharSequence name) {
    // Matching runs in the constructor. Any exception leaves match null, so isMatch() returns
    // false instead of throwing.
    this.pattern = p;
    this.input = name;
    
    Segment segment = null;
    boolean success = false;
    
    try {
      // try a match, catching any exceptions encountered -- e.g. a missing name/index pair/token, for instace
      segment = createSegment(null);
      success = segment.matches2();
      
    } catch (Exception e) {
      HeadwayLogger.info("WARNING: Unhandled error during match operation on " + p + " for " + name + 
                         ". Assuming matches()=false. Stack trace follows");
      HeadwayLogger.logStackTrace(e);
    }

    match = success ? segment : null;

  }

  /**
   * Returns true if the name matched.
   */
  public boolean isMatch() {
    return match != null;
  }

  /**
   * Returns null after a failed match, or if the token is not in the matched chain.
   */
  Segment segmentFor(Template.Token token) {
    Segment s = match;
    while (s != null) {
      if (s.token == token) {
        break;
      }
      s = s.next;
    }
    return s;
  }

  private Segment createSegment(Segment prev) {

    // Each segment starts where the previous one's matched text ends. For example, prev.start 2
    // and length 3 give start 5, with maxLength equal to the input length minus 5.
    Template.Token token = prev == null ? pattern.head : prev.token.next;

    Segment s;

    // token types: 3 first separator, 4 last separator, 5 root, 6 star, otherwise literal
    switch (typeOf(token)) {
      case 5:
        s = new RootSegment();
        break;
      case 3:
        s = new FirstSeparatorSegment();
        break;
      case 4:
        s = new LastSeparatorSegment();
        break;
      case 6:
        s = new StarSegment();
        break;
      default:
        s = new LiteralSegment();
    }

    s.token = token;

    s.start = prev == null ? 0 : prev.start + prev.length;
    s.maxLength = input.length() - s.start;
    if (prev != null) {
      // Backtracking overwrites this link, so on success the chain holds the attempt that matched.
      prev.next = s;
    }
    return s;
  }

  protected int typeOf(Template.Token token) {
    return token.type;
  }

  abstract class Segment {

    Template.Token token;
    Segment next; // next segment in the chain
    int start; // the start position of the segment relative to the input
    int maxLength; // the maximum number of characters that can match this token
    int length = -1; // the number of characters that match this token, or -1

    // if it doesn't match

    abstract boolean matches2();

    final boolean matchesAt(int i) {
      // Set before matchesRest(), because the next segment's start is computed from it.
      length = i; // remember this for next time
      return matchesRest(); // return whether the rest of the pattern matches too
    }

    final boolean matchesRest() {
      return token.next == null ? input.length() == start + length      // everything matches so long as our matching position is at the end
          : createSegment(this).matches2();                                // otherwise keep matching
    }

    final char charAt(int i) { return input.charAt(start + i); }

    final CharSequence text() { return input.subSequence(start, start + length); }

    final String describe() {
      return "Segment: start=" + start + "; length=" + length + "; maxLength=" + maxLength + "; token=" + token.label();
    }
  }

  class StarSegment extends Segment {
    // try each position in turn until a match that follows is found 
    @Override
    boolean matches2() {
      // Tries the shortest length first and never includes a separator, because the loop stops
      // after trying the length that ends just before one.
      for (int i = 0; i <= maxLength; i++) {
        if (matchesAt(i)) { return true; }
        if (i < maxLength && charAt(i) == pattern.separator) { break; }
      }
      return false;
    }
  }

  class RootSegment extends Segment {
    // match a single non-separator character at the first position
    @Override
    boolean matches2() {
      try {
        // Matches exactly one character, which must not be the separator; empty remaining input
        // gives false.
        if (charAt(0) == pattern.separator) { return false; }
        return matchesAt(1);
      } catch (StringIndexOutOfBoundsException e) {
        return false;
      }
    }
  }

  class LastSeparatorSegment extends Segment {
    // try each separator in turn until the rest matches
    @Override
    boolean matches2() {
      // Ends the segment just before a separator at index 1 or later, choosing one where the rest
      // matches; if none works, it takes all remaining input.
      for (int i = 1; i < maxLength; i++) {
        if (charAt(i) == pattern.separator && matchesAt(i)) { return true; }
      }
      return matchesAt(maxLength);
    }
  }

  class FirstSeparatorSegment extends Segment {
    // take first occurrence over all others 
    @Override
    boolean matches2() {
      for (int i = 1; i < maxLength; i++) {
        // Commits to the first separator and never tries later ones.
        if (charAt(i) == pattern.separator) { return matchesAt(i); }
      }
      return matchesAt(maxLength);
    }
  }

  class LiteralSegment extends Segment {
    // match must be an exact one
    @Override
    boolean matches2() {

      try {
        // An index past the end means the input is too short, which is treated as no match.
        for (int i = 0; i < token.length; i++) {
          if (token.charAt(i) != charAt(i)) { return false; }
        }
        return matchesAt(token.length);
      } catch (StringIndexOutOfBoundsException e) {
        return false ;
      }
    }
  }

  final Pattern pattern;
  final CharSequence input; // the string whose filename we are comparing against the pattern

  final Segment match;

}
