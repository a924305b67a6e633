/*
 * A split-pane UI delegate bound to a SplitFrame that supplies a SplitDivider in place of the
 * standard divider.
 */
package com.miretra.widgets.frames;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class SplitPaneUI extends BasicSplitPaneUI {


  final SplitFrame frame;

  SplitPaneUI(SplitFrame frame) {
    this.frame = frame;
  }

  public BasicSplitPaneDivider createDefaultDivider() {
    return new SplitDivider(this, this);
  }

}
