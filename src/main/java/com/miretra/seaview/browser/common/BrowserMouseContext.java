package com.miretra.seaview.browser.common;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.custom.SpecialNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.targets.TargetWrapper;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupMenuBuilder;

import java.awt.event.MouseEvent;

/**
 * Handles interpreting the data provided by a mouse action to get the HiView node 
 * under the mouse.
 *
 */
public class BrowserMouseContext extends PopupEvent {

  /**
   * Constructs from the given mouse-event.
   */
  public BrowserMouseContext(PopupMenuBuilder builder, MouseEvent event) {
    super(builder, event);
  }

  /**
   * Gets the View-Node under the mouse, or null if there is none or it is a
   * special node.
   */
  public HiViewObject getViewNode() {

    HiViewObject node = HiViewResolver.resolve(super.getValue());

    // Special nodes are excluded here. getSpecialNode returns exactly those, so the two never both
    // return non-null.
    return node == null || node instanceof SpecialNode ? null : node;
  }

  /**
   * Gets any special node under the mouse.
   * 
   */
  private SpecialNode getSpecialNode() {

    HiViewObject node = HiViewResolver.resolve(super.getValue());

    return (node != null && (node instanceof SpecialNode)) ? (SpecialNode) node : null;
  }

  /**
   * Returns any target wrapper under the cursor, otherwise any special node.
   */
  public Object getTargetObject() {

    Object value = super.getValue();

    // A TargetWrapper is detected on the raw value before resolution; otherwise the result is a
    // special node or null.
    if (value instanceof TargetWrapper)
      return value;
    else
      return getSpecialNode();

  }

}
