/*
 * Holds the tuning values for polyline edge routing: minimum and maximum length, minimum and bend
 * spacing, a routing style and a LayoutSettings object for penalties. The numeric setters never
 * throw; a negative argument is replaced by that field's default. copy builds a new instance by
 * passing every value back through the setters, with the penalty settings replaced by the result
 * of their own copy method.
 */
package y.layout.router.polyline;

public class EdgeRouterSettings
{
  public static final byte STYLE_NONE = (byte) 0;
  public static final byte STYLE_SIMPLE = (byte) 1;
  public static final byte STYLE_BALANCED = (byte) 2;
  public static final byte STYLE_FULL = (byte) 3;
  /**
   * These same numbers appear again as literals in the field initialisers and in each setter's
   * fallback, so changing a default means changing all three places.
   */
  private static final double DEFAULT_MINIMUM_LENGTH = 5.0D;
  private static final double DEFAULT_MAXIMUM_LENGTH = 10.0D;
  private static final int DEFAULT_MINIMUM_SPACING = 3;
  private static final int DEFAULT_BEND_SPACING = 3;
  private double minimumLength = 5.0D;
  private double maximumLength = 10.0D;
  private double minimumSpacing = 3.0D;
  private double bendSpacing = 3.0D;
  private byte style = (byte) 0;
  private LayoutSettings penaltySettings = new LayoutSettings();

  /**
   * A negative argument is not an error: setMinimumLength(-1) leaves the value at 5.0. The minimum
   * and maximum lengths are set independently, and nothing here keeps the minimum at or below the
   * maximum.
   */
  public void setMinimumLength(double minimumLength)
  {
    if (minimumLength < 0.0D)
      minimumLength = 5.0D;
    this.minimumLength = minimumLength;
  }

  public double getMinimumLength()
  {

    return this.minimumLength;
  }

  public void setMaximumLength(double maximumLength)
  {
    if (maximumLength < 0.0D)
      maximumLength = 10.0D;
    this.maximumLength = maximumLength;
  }

  public double getMaximumLength()
  {

    return this.maximumLength;
  }

  public double getMinimumSpacing()
  {

    return this.minimumSpacing;
  }

  public void setMinimumSpacing(double minimumSpacing)
  {
    if (minimumSpacing < 0.0D)
      minimumSpacing = 3.0D;
    this.minimumSpacing = minimumSpacing;
  }

  public double getBendSpacing()
  {

    return this.bendSpacing;
  }

  public void setBendSpacing(double bendSpacing)
  {
    if (bendSpacing < 0.0D)
      bendSpacing = 3.0D;
    this.bendSpacing = bendSpacing;
  }

  public byte getStyle()
  {

    return this.style;
  }

  /**
   * Values 0 to 3 (the STYLE_ constants) are stored and the method returns at once; any other
   * byte, for example 7, ends up as STYLE_NONE instead of raising an exception.
   */
  public void setStyle(byte style)
  {
    switch (style)
    {
    case 0:
    case 1:
    case 2:
    case 3:
      this.style = style;
      if (0 == 0)
        return;
      break;
    default:
      break;
    }
    // Unknown styles fall back to STYLE_NONE.
    this.style = 0;
  }

  public LayoutSettings getPenaltySettings()
  {

    return this.penaltySettings;
  }

  /**
   * Unlike the numeric setters, this one rejects bad input with an exception. Because the field
   * starts non-null and is only written here, getPenaltySettings never returns null.
   */
  public void setPenaltySettings(LayoutSettings penaltySettings)
  {
    if (penaltySettings == null) {
      throw new IllegalArgumentException("penaltySettings must not be null");
    }
    this.penaltySettings = penaltySettings;
  }

  /**
   * The values this instance already holds passed the setters' checks, so they arrive unchanged.
   * The copy stores the object returned by LayoutSettings.copy() rather than the same penalty
   * settings reference.
   */
  public EdgeRouterSettings copy() {
    EdgeRouterSettings copy = new EdgeRouterSettings();
    copy.setMinimumLength(getMinimumLength());
    copy.setMaximumLength(getMaximumLength());
    copy.setMinimumSpacing(getMinimumSpacing());
    copy.setBendSpacing(getBendSpacing());
    copy.setStyle(getStyle());
    copy.setPenaltySettings(getPenaltySettings().copy());
    return copy;
  }
}
