/*
 * Builds a two-pane frame from an XML element. The constructor copies the border, orientation,
 * resize weight and divider position attributes onto a JSplitPane that uses a SplitPaneUI, whose
 * divider is a SplitDivider. buildChildren then creates the two child frames through the factory
 * and puts them on either side of the divider. save and restore keep the divider position in
 * pixels in the "frames" options under the frame id, and they only act when an id is set.
 */
package com.miretra.widgets.frames;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.HostUtils;
import com.miretra.util.properties.Options;
import com.miretra.widgets.SplitPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.LineBorder;

import org.jdom2.Element;

/**
 * 
 * Frame containing two sub-frames split by a draggable divider.<p>
 * 
 * XML schema:<code><pre>
 * &lt;!ELEMENT framesetElement (frame, frame)&gt;
 * &lt;!ATTLIST framesetElement orientation ("horizontal"|"vertical")&gt;
 * &lt;!ATTLIST framesetElement leftOrTopFlexible CDATA #IMPLIED&gt;
 * &lt;!ATTLIST framesetElement divide-at CDATA #IMPLIED &gt;</pre></code>
 */
public class SplitFrame extends BaseFrame implements com.miretra.util.properties.Persistable {

  private final JSplitPane splitPane = new SplitPane();

  public SplitFrame(Element element, com.miretra.util.xml.scope.XmlScope scope, FrameFactory factory) {

    super(element, scope);

    splitPane.setDividerSize(4);

    boolean useEmptyBorder = true;

    try {

      int dpiFactor = 1;

      int fixedBorderWidth = 0;

      // A missing or non-numeric edge attribute makes parseInt throw, which skips the rest of this
      // block and falls through to the zero-inset empty border in the catch.
      int edgeT = Integer.parseInt(element.getAttributeValue("top"));

      int edgeL = Integer.parseInt(element.getAttributeValue("left"));

      int edgeR = Integer.parseInt(element.getAttributeValue("right"));

      int edgeB = Integer.parseInt(element.getAttributeValue("bottom"));

      // Only "true" in any letter case enables the border; a missing attribute gives false and
      // leaves the pane's default border.
      boolean enabled = Boolean.parseBoolean(element.getAttributeValue("enable"));

      if (enabled) {
        if (useEmptyBorder) {
          // With fixedBorderWidth at 0, this is an empty border with no insets.
          splitPane.setBorder(BorderFactory.createEmptyBorder(fixedBorderWidth,fixedBorderWidth,fixedBorderWidth,fixedBorderWidth));
        } else {
          // The top edge is doubled: top=2 with dpiFactor 1 gives a 4-pixel top, while left=2
          // stays 2.
          splitPane.setBorder(BorderFactory.createMatteBorder(edgeT * dpiFactor * 2, edgeL * dpiFactor, edgeB * dpiFactor, edgeR * dpiFactor, new Color(230, 230, 230)));
        }
      }

    } catch (Exception x) {

      try {
        splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      } catch (Exception ignored) {

      }

    }

    // The UI must be in place for its createDefaultDivider to supply the SplitDivider.
    splitPane.setUI(new SplitPaneUI(this));

    String oValue = element.getAttributeValue("orientation");

    // Matching ignores case; an absent or unknown value is only logged, and the pane keeps
    // JSplitPane's default horizontal split.
    if ("horizontal".equalsIgnoreCase(oValue)) {
      splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    } else if ("vertical".equalsIgnoreCase(oValue)) {
      splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      // A vertical split gives 60% of extra space to the top child unless leftOrTopFlexible below
      // replaces this weight.
      splitPane.setResizeWeight(0.6);
    } else {
      HeadwayLogger.info("Invalid value '" + oValue + "' for frameset orientation setting for frameset");
    }

    try {

      String resizeOv = element.getAttributeValue("leftOrTopFlexible");

      // When the attribute is present, "true" gives all extra space to the left or top child
      // (weight 1.0) and any other value gives all of it to the right or bottom child (weight 0).
      // When it is absent, the weight set above stays.
      if (resizeOv != null) {

        if (Boolean.parseBoolean(resizeOv)) {
          splitPane.setResizeWeight(1.0D);
        } else {
          splitPane.setResizeWeight(0);
        }
      }

    } catch (Exception e) {

      HeadwayLogger.info("Resize preference for split pane not set.", e);
    }

    // The value is either a percentage such as "30%" or a pixel offset such as "250"; without it
    // the divider is set to the midpoint.
    String dApost = element.getAttributeValue("divide-at");

    if (dApost != null) {

      try {

        if (dApost.endsWith("%")) {

          // Example: "30%" drops the sign, parses 30 and gives proportion 0.3.
          int ival = Integer.parseInt(dApost.substring(0, dApost.length() - 1));

          final double proportion = ival / 100D;

          // setDividerLocation(double) scales by the pane's current size, so on an unsized pane
          // the proportion would be computed against zero.
          if (splitPane.getWidth() > 0 && splitPane.getHeight() > 0) {
            splitPane.setDividerLocation(proportion);
          } else {
            // The pane has no size yet, so the proportion is applied once it is first sized.
            splitPane.addComponentListener(new ComponentAdapter() {
              public void componentResized(ComponentEvent e) {
                if (splitPane.getWidth() > 0 && splitPane.getHeight() > 0) {
                  // The listener removes itself, so the proportion is applied only on the first
                  // resize with a non-zero size; later resizes keep the divider where the user
                  // left it.
                  splitPane.removeComponentListener(this);
                  splitPane.setDividerLocation(proportion);
                }
              }
            });
          }

        } else {
          int ival = Integer.parseInt(dApost);

          splitPane.setDividerLocation(ival);

        }

      } catch (NumberFormatException x) {
        // A bad value such as "3x%" or "abc" is only logged and leaves the divider where it was.
        HeadwayLogger.info("NumberFormatException encountered for value '" + dApost + "' while setting frameset divider location");
      }

    } else {
      splitPane.setDividerLocation(0.5);

    }

    init(factory);
  }

  protected void buildChildren(FrameFactory factory) {

    // Exactly two "frame" children are required; the raw List is cast one element at a time.
    List children = requireChildren("frame", 2, 2, "SplitFrame requires two child elements");

    for (int i = 0; i < children.size(); i++) {

      // A null item from the factory is skipped, which leaves that side of the pane empty.
      FrameItem item = factory.createFrame((Element) children.get(i), this);

      if (item != null) {

        Component c = item.getComponent();

        // Bordered children get a grey line border that is one pixel wide, or zero wide on macOS;
        // any error while setting it is swallowed.
        if (item.isBordered() && (c instanceof JComponent)) {
          try {
            ((JComponent) c).setBorder(new LineBorder(new Color(160, 160, 160), HostUtils.getInstance().isMACosx() ? 0 : 1, false));
          } catch (Exception e) {
            // ignore errors when setting frame border
          }
        }

        //shrink the minimum size so that the divider can make the frame almost invisible
        if (c instanceof JComponent) {
          ((JComponent) c).setMinimumSize(new Dimension(1, 1));
        }

        // The first child goes to the left or top slot and the second to the right or bottom slot.
        if (i == 0) {
          splitPane.setLeftComponent(c);
        } else {
          splitPane.setRightComponent(c);
        }

      }
    }

  }

  public Component getComponent() {
    return splitPane;
  }

  protected String getTypeKey() {
    // A vertical split, whose divider bar runs horizontally, maps to "hrsplitter"; any other
    // orientation maps to "vrsplitter".
    return splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? "hrsplitter" : "vrsplitter";
  }

  public void attachChild(FrameItem item) {
  }

  public void refresh() {
    // Reinstalls the current components of both children, resets the divider from their preferred
    // sizes, then revalidates so the layout is redone.
    splitPane.setLeftComponent(child(0).getComponent());
    splitPane.setRightComponent(child(1).getComponent());
    splitPane.resetToPreferredSizes();
    splitPane.revalidate();
  }

  public void save(Options options) {

    if (this.hasId()) {

      options.getOptions("frames").setInt(getId(), splitPane.getDividerLocation());

    } else {

      HeadwayLogger.info("Warning - unable to persist splitter state because frame id is not set!?");
    }

  }

  public void restore(Options options) {

    if (this.hasId()) {

      Options myOps = options.getOptions("frames");

      // The current location is passed as the default, for use when the options hold no value for
      // this id.
      splitPane.setDividerLocation(myOps.getInt(getId(), splitPane.getDividerLocation()));

    } else {

      HeadwayLogger.info("Warning - unable to restore splitter state because frame id is not set!?");
    }

  }

}
