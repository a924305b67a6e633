/*
 * Mutable set of sixteen integer routing parameters, each with a default. Every setter maps a
 * negative argument back to that field's default and accepts zero, so values stored through
 * setters are never negative. copy duplicates all sixteen values into an object obtained from
 * newInstance.
 */
package y.layout.router.polyline;

public class LayoutSettings {
  private static final int BEND_PENALTY = 3;
  
  private static final int EDGE_SPACING = 1;
  
  private static final int NODE_SPACING = 30;
  
  private static final int GROUP_PADDING = 20;
  
  private static final int LABEL_PADDING = 13;
  
  private static final int ROUTE_SPACING = 13;
  
  private static final int LAYER_SPACING = 10;
  
  private static final int SWITCH_PENALTY = 10;
  
  private static final int CORNER_RADIUS = 5;
  
  private static final int MIN_LENGTH = 6;
  
  private static final int MAX_DEPTH = 12;
  
  private static final int TOLERANCE = 10;
  
  private static final int ITERATIONS = 14;
  
  private static final int MIN_GAP = 7;
  
  private static final int MAX_WIDTH = 115;
  
  private static final int MIN_HEIGHT = 25;
  
  /**
   * Starts at the same numbers as the constants above; the setters repeat these numbers as
   * literals for their fallback.
   */
  private int bendPenalty = 3;
  
  private int edgeSpacing = 1;
  
  private int nodeSpacing = 30;
  
  private int groupPadding = 20;
  
  private int labelPadding = 13;
  
  private int routeSpacing = 13;
  
  private int layerSpacing = 10;
  
  private int switchPenalty = 10;
  
  private int cornerRadius = 5;
  
  private int minLength = 6;
  
  private int maxDepth = 12;
  
  private int tolerance = 10;
  
  private int iterations = 14;
  
  private int minGap = 7;
  
  private int maxWidth = 115;
  
  private int minHeight = 25;
  
  /**
   * Only subclasses and classes in this package can construct it.
   */
  protected LayoutSettings() {}
  
  public int getBendPenalty() {
    return this.bendPenalty;
  }
  
  public void setBendPenalty(int bendPenalty) {
    // Example: -5 stores 3, while 0 stores 0.
    this.bendPenalty = (bendPenalty < 0) ? 3 : bendPenalty;
  }
  
  public int getEdgeSpacing() {
    return this.edgeSpacing;
  }
  
  public void setEdgeSpacing(int edgeSpacing) {
    this.edgeSpacing = (edgeSpacing < 0) ? 1 : edgeSpacing;
  }
  
  public int getNodeSpacing() {
    return this.nodeSpacing;
  }
  
  public void setNodeSpacing(int nodeSpacing) {
    this.nodeSpacing = (nodeSpacing < 0) ? 30 : nodeSpacing;
  }
  
  public int getGroupPadding() {
    return this.groupPadding;
  }
  
  public void setGroupPadding(int groupPadding) {
    // Zero is kept and switches GroupCrossingPunisher off, since that calculator runs only for a
    // positive padding, which it also uses as its penalty.
    this.groupPadding = (groupPadding < 0) ? 20 : groupPadding;
  }
  
  public int getLabelPadding() {
    return this.labelPadding;
  }
  
  public void setLabelPadding(int labelPadding) {
    this.labelPadding = (labelPadding < 0) ? 13 : labelPadding;
  }
  
  public int getRouteSpacing() {
    return this.routeSpacing;
  }
  
  public void setRouteSpacing(int routeSpacing) {
    this.routeSpacing = (routeSpacing < 0) ? 13 : routeSpacing;
  }
  
  public int getLayerSpacing() {
    return this.layerSpacing;
  }
  
  public void setLayerSpacing(int layerSpacing) {
    this.layerSpacing = (layerSpacing < 0) ? 10 : layerSpacing;
  }
  
  public int getSwitchPenalty() {
    return this.switchPenalty;
  }
  
  public void setSwitchPenalty(int switchPenalty) {
    this.switchPenalty = (switchPenalty < 0) ? 10 : switchPenalty;
  }
  
  public int getCornerRadius() {
    return this.cornerRadius;
  }
  
  public void setCornerRadius(int cornerRadius) {
    this.cornerRadius = (cornerRadius < 0) ? 5 : cornerRadius;
  }
  
  public int getMinLength() {
    return this.minLength;
  }
  
  public void setMinLength(int minLength) {
    this.minLength = (minLength < 0) ? 6 : minLength;
  }
  
  public int getMaxDepth() {
    return this.maxDepth;
  }
  
  public void setMaxDepth(int maxDepth) {
    this.maxDepth = (maxDepth < 0) ? 12 : maxDepth;
  }
  
  public int getTolerance() {
    return this.tolerance;
  }
  
  public void setTolerance(int tolerance) {
    this.tolerance = (tolerance < 0) ? 10 : tolerance;
  }
  
  public int getIterations() {
    return this.iterations;
  }
  
  public void setIterations(int iterations) {
    this.iterations = (iterations < 0) ? 14 : iterations;
  }
  
  public int getMinGap() {
    return this.minGap;
  }
  
  public void setMinGap(int minGap) {
    this.minGap = (minGap < 0) ? 7 : minGap;
  }
  
  public int getMaxWidth() {
    return this.maxWidth;
  }
  
  public void setMaxWidth(int maxWidth) {
    // Any non-negative width is stored unchanged, e.g. 500; -1 stores 115.
    this.maxWidth = (maxWidth < 0) ? 115 : maxWidth;
  }
  
  public int getMinHeight() {
    return this.minHeight;
  }
  
  public void setMinHeight(int minHeight) {
    // Like the other setters it accepts zero: 0 stores 0 and -3 stores 25.
    this.minHeight = (minHeight < 0) ? 25 : minHeight;
  }
  
  /**
   * Reads each value through its getter, so a subclass override of a getter decides the copied
   * value, and writes the fields directly, skipping the setters' negative checks.
   */
  public LayoutSettings copy() {
    LayoutSettings settings = newInstance();
    settings.bendPenalty = getBendPenalty();
    settings.edgeSpacing = getEdgeSpacing();
    settings.nodeSpacing = getNodeSpacing();
    settings.groupPadding = getGroupPadding();
    settings.labelPadding = getLabelPadding();
    settings.routeSpacing = getRouteSpacing();
    settings.layerSpacing = getLayerSpacing();
    settings.switchPenalty = getSwitchPenalty();
    settings.cornerRadius = getCornerRadius();
    settings.minLength = getMinLength();
    settings.maxDepth = getMaxDepth();
    settings.tolerance = getTolerance();
    settings.iterations = getIterations();
    settings.minGap = getMinGap();
    settings.maxWidth = getMaxWidth();
    settings.minHeight = getMinHeight();
    return settings;
  }
  
  /**
   * copy builds on this, so a subclass overriding it gets copies of its own type, though only
   * these sixteen fields are carried over.
   */
  protected LayoutSettings newInstance() {
    return new LayoutSettings();
  }
}
