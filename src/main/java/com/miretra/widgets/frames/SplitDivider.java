/*
 * A split-pane divider that paints a flat light grey fill beneath the standard divider drawing and
 * never keeps a border of its own.
 */
package com.miretra.widgets.frames;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class SplitDivider extends BasicSplitPaneDivider {


  final SplitPaneUI owner;


  SplitDivider(SplitPaneUI ui, BasicSplitPaneUI basicUi) {
    super(basicUi);
    this.owner = ui;
  }

  /**
   * Empty override, so any border set on the divider is discarded and none is drawn.
   */
  public void setBorder(Border border) {}


  /**
   *
   * Fills the divider with a light grey background before the default painting.
   */
  public void paint(Graphics g) {

    g.setColor(new Color(230, 230, 230));

    g.fillRect(0, 0, getSize().width, getSize().height);

    // The fill is drawn first so the superclass painting lands on top of it.
    super.paint(g);

  }

}
