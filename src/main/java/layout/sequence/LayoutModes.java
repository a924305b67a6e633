package layout.sequence;

/**
 * Constants for layout modes.
 */
public interface LayoutModes {
  /**
   * BOTH equals FIRST | SECOND, so the values combine as bit flags.
   */
  byte NONE = 0;
  byte FIRST = 1;
  byte BOTH = 3;
  byte SECOND = 2;
}
