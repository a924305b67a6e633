package com.miretra.util.pattern;

import com.miretra.logging.HeadwayLogger;

/**
 * Matches input against a MatchRule by building one node per pattern token. root is null unless
 * the whole input matched.
 */
public class PatternMatcher {

  final MatchRule rule;
  final CharSequence input;
  final MatchNode root;


  PatternMatcher(MatchRule rule, CharSequence input) {
    this.rule = rule;
    this.input = input;
    MatchNode node = null;
    boolean matchOk = false;
    // Any exception during matching is logged and treated as no match.
    try {
      node = createNode((MatchNode) null);
      matchOk = node.matches2();
    } catch (Exception e) {
      HeadwayLogger.info("WARNING: Unhandled error during match operation on " + rule + " for "
          + input + ". Assuming matches()=false. Stack trace follows");
      HeadwayLogger.logStackTrace(e);
    }
    root = matchOk ? node : null;
  }




  /**
   * Finds the node that matched the given input-rule token, compared by identity. Returns null if
   * there is none.
   */
  MatchNode findNode(PatternTemplate.Token2 token) {
    MatchNode tempNode = root;
    while (tempNode != null) {
      if (tempNode.token == token) {
        return tempNode;
      }
      tempNode = tempNode.next;
    }
    return null;
  }


  private MatchNode createNode(MatchNode previous) {
    PatternTemplate.Token2 token = previous == null ? rule.firstToken : previous.token.next;
    MatchNode node = null;
    switch (getTokenType(token)) {
      case PatternTemplate.SEPARATOR_MARKER:
        node = new SeparatorSearchNode();
        break;
      case PatternTemplate.SEPARATOR_OR_NULL:
        node = new SeparatorBacktrackNode();
        break;
      case PatternTemplate.NOT_SEPARATOR_MARKER:
        node = new NotSeparatorNode();
        break;
      case PatternTemplate.WILDCARD:
        node = new WildcardNode();
        break;
      default:
        node = new LiteralNode();
        break;
    }
    node.token = token;

    // Each node starts where its predecessor's match ended, and end is the number of characters
    // left. For input length 7 and start 2, end is 5.
    node.start = previous == null ? 0 : previous.start + previous.length;
    node.end = input.length() - node.start;
    if (previous != null) {
      // A retry replaces the earlier successor. Since success returns at once, the chain from root
      // keeps the matching path.
      previous.next = node;
    }

    return node;
  }

  protected int getTokenType(PatternTemplate.Token2 token) {
    return token.type;
  }


  abstract class MatchNode {

    MatchNode() {
    }

    PatternTemplate.Token2 token;
    MatchNode next;
    // end is the number of input characters remaining from start
    int start, end;
    int length = -1;





    /*
     * Records the number of characters matched by this node and then calls
     * {@link #matchRest()} to see if the rest of the input matches the rest of the pattern.
     */
    final boolean matchLength(int n) {
      length = n;
      return matchRest();
    }






    final boolean matchRest() {
      if (token.next != null) {
        return createNode(this).matches2();
      } else {
        // The last token succeeds only if the input is fully consumed.
        return input.length() == start + length;
      }
    }




    abstract boolean matches2();



    final char charAt(int i) {
      return input.charAt(start + i);
    }


    final CharSequence text() {
      return input.subSequence(start, start + length);
    }

  } // End of inner class MatchNode


  class LiteralNode extends MatchNode {


    /*
     * Test each element in the input with the corresponding element in the literal sequence
     * to see if the input at this position matches the token.
     */
    @Override
    boolean matches2() {

      // For String input, a literal longer than the remaining text ends here as no match.
      try {
        for (int i = 0; i < token.length; i++) {
          if (token.charAt(i) != charAt(i)) {
            return false;
          }
        }
        return matchLength(token.length);
      } catch (StringIndexOutOfBoundsException e) {
        return false;
      }
    }

  } // End of inner class LiteralNode


  /**
   * A standalone ? takes text up to the first separator after the first character, or everything
   * left. No later separator is retried.
   */
  class SeparatorSearchNode extends MatchNode {


    @Override
    boolean matches2() {
      for (int i = 1; i < end; i++) {
        if (charAt(i) == rule.separator) {
          return matchLength(i);
        }
      }
      return matchLength(end);
    }

  } // End of inner class SeparatorSearchNode


  class SeparatorBacktrackNode extends MatchNode {

    @Override
    boolean matches2() {
      for (int i = 1; i < end; i++) {
        if (charAt(i) == rule.separator && matchLength(i)) {
          return true;
        }
      }
      return matchLength(end);
    }

  } // End of inner class SeparatorBacktrackNode

  /**
   * A ? inside a segment matches exactly one character that is not the separator.
   */
  class NotSeparatorNode extends MatchNode {


    @Override
    boolean matches2() {
      try {
        if (charAt(0) == rule.separator) {
          return false;
        } else {
          return matchLength(1);
        }
      } catch (StringIndexOutOfBoundsException e) {
        return false;
      }
    }

  } // End of inner class NotSeparatorNode

  class WildcardNode extends MatchNode {


    /*
     * Tries every length, starting with zero, up to the next separator.
     */
    @Override
    boolean matches2() {
      for (int i = 0; i <= end; i++) {
        if (matchLength(i)) {
          return true;
        }
        if (i >= end) {
          break;
        }
        if (charAt(i) == rule.separator) {
          break;
        }
      }
      // No length up to the next separator let the rest of the pattern match the rest of the input.
      return false;
    }

  } // End of inner class WildcardNode


}
