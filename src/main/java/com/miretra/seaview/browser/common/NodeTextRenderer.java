package com.miretra.seaview.browser.common;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.custom.CustomNameNode;
import com.miretra.foundation.custom.CustomTextNode;
import com.miretra.foundation.custom.UnnamedNode;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewLevels;
import com.miretra.foundation.modules.MSModule;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.Fonts;
import com.miretra.widgets.LabelRenderer;
import com.miretra.widgets.graphview.GraphColors;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Provides convenient, centralised customisation externally of what text is
 * displayed in various trees.
 */
public class NodeTextRenderer implements LabelRenderer, DecorationModel {

  private final BrowserController controller;

  private boolean qualified;

  private boolean nameKind;

  private HiViewObject viewContext;

  private boolean customNames = false;
  
  /**
   * The first palette colour highlights labels of levels 1 and 3.
   */
  private static final Color normalColor = Color.BLACK, highlightColor = GraphColors.PALETTE[0];

  public NodeTextRenderer(BrowserController controller) {
    this(controller, false, false);
  }

 
  public NodeTextRenderer(BrowserController controller, boolean qualified,
      boolean nameKind) {
    this.controller = controller;
    this.qualified = qualified;
    this.nameKind = nameKind;
  }

  public boolean isQualified() {
    return qualified;
  }

  public void setViewContext(HiViewObject viewContext) {
    this.viewContext = viewContext;
  }

  /**
   * Sets whether to try and do any custom name translation or not.
   */
  public void setCustomNames(boolean enabled) {
    this.customNames = enabled;
  }

  /**
   * Wrapper for {@link #displayValueOf}.
   */
  public String textOf(Object value) {
    Object o = displayValueOf(value);
    // A null display value becomes an empty string, never null.
    return o == null ? "" : o.toString();
  }
  
  /**
   * Returns an appropriate (name) display object for the given
   * input value. If {@link #setCustomNames} has been set to true, and the
   * input value is capable of storing a custom name, then that name will be
   * returned; otherwise, a name determined from the value (if possible) is
   * returned.
   */
  public Object displayValueOf(Object value) {

    // A non-null custom name overrides any name derived from the view node. A null one falls
    // through to the normal naming.
    if (customNames) {
      String name = customNameOf(value);
      if (name != null)
        return name;
    }

    // Values that do not resolve to a view node are returned unchanged, and unresolved nodes show
    // "...".
    HiViewObject node = HiViewResolver.resolve(value);

    if (node != null) {
      if (!node.isResolved())
        return "...";

      else {

    	String text = null; 

        // Qualified names are relative to the view context when one is set. Unqualified mode still
        // uses the qualified name for nodes that prefer it.
        if (qualified) {
          text = (viewContext == null) ? node.getQualifiedName(nameKind) : node.getRelativeName(
              viewContext, nameKind);
        }
        else {

          if (node.prefersQualifiedName())
        	text = node.getQualifiedName(nameKind);
          else
        	text = node.getShortName(nameKind);

        }
        
        // The id is appended before formatForDisplay, so it goes through the name-format
        // preference as well.
        if (HeadwayLogger.isDebugEnabled())
        	text = text + " [ID:" + node.getId() + "]";
        
        return MSModule.formatForDisplay(text, AppFactory.getInstance().getPreferences().getNameFormat());

      }
    }

    else {
      return value;
    }
  }

  /**
   * Returns the custom name of the given value, or null if none could be
   * extracted.
   */
  private String customNameOf(Object value) {

    // UnnamedNode gives no custom name and is not logged; any other type without a custom name is
    // logged at info level.
    if (value instanceof CustomNameNode) {
      return ((CustomNameNode) value).getCustomName();
    }
    else if (value instanceof CustomTextNode) {
      return ((CustomTextNode) value).getCustomText();
    }
    else if (value instanceof UnnamedNode) {
      return null;
    }
    else {
      HeadwayLogger.info("No custom name for " + (value == null ? null : value.getClass()));
      return null;
    }

  }

  @Override
  public void render(JLabel label, Object value, boolean selection) {

    label.setText(getText(value));

    HiViewObject node = HiViewResolver.resolve(value);

    if (node == null)
      label.setIcon(null);
    else
      label.setIcon(controller.getPerspective().getLanguage().getIcon(node));
    
    // Without this, Swing derives a greyed icon for disabled labels; this keeps the normal icon.
    label.setDisabledIcon(label.getIcon());
 
    applyStyle(controller, node, label, selection);
    
  }

  @Override
  public String getText(Object value) {
    return textOf(value);
  }

  public static void applyStyle(BrowserController controller, HiViewObject node, JLabel label, boolean selection) {
    // A null node is styled as level 2, which gets the default font and colour.
    applyStyle(controller, node == null ? 2 : node.getLevel(3), label, selection);
  }

  public static void applyStyle(BrowserController controller, Edge node, JLabel label, boolean selection) {
    applyStyle(controller, node == null ? 2 : ViewLevels.levelOf(node), label, selection);
  }

  /** Styles the label of a dependency as {@link #applyStyle(BrowserController, Edge, JLabel, boolean)} does. */
  public static void decorateLabel(BrowserController controller, Edge node, JLabel label, boolean selection) {
    applyStyle(controller, node, label, selection);
  }

  /**
   * Level 1 gets the emphasized font and highlight colour, level 3 only the highlight colour, and
   * every other level the default font in black. The foreground is left alone while selected, so
   * the selection colours stay.
   */
  public static void applyStyle(BrowserController controller, int level, JLabel label, boolean selection) {

    Font font = Fonts.DEFAULT;

    Color defaultColor = normalColor;

    if (level == 1) {
      font = Fonts.EMPHASIZED;
      defaultColor = highlightColor;
    }
    else if (level == 3) {
      defaultColor = highlightColor;
    }

    label.setFont(font);

    if (!selection)
      label.setForeground(defaultColor);

  }
  
}
