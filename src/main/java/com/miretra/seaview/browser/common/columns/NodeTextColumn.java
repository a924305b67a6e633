package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiViewSorter;
import com.miretra.foundation.modules.MSModule;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.widgets.DelegatingCellRenderer;
import com.miretra.widgets.tables.PseudoNode;

/**
 * abstraction for a table/treetable column which displays
 * HiViewObtect's text qualified/unqualified using a
 * {@link NodeTextRenderer}.
 */
public class NodeTextColumn extends HiViewColumn {

  private final boolean qualified;
  private final NodeTextRenderer renderer;

  public NodeTextColumn(NodeTextRenderer renderer) {
    this("Item", renderer);
  }

  public NodeTextColumn(String header, NodeTextRenderer renderer) {

    // The qualified flag is fixed at construction from the renderer; qualified names get a wider
    // default column (400 against 150).
    this.qualified = renderer.isQualified();
    this.renderer = renderer;

    super.setHeader(header);
    super.setValueClass(HiViewObject.class);
    super.setPreferredWidth(qualified? 400 : 150);
    super.setCellRenderer(new DelegatingCellRenderer(renderer));
    // Replaces the default sorter with one that orders the nodes themselves.
    super.setSorter(HiViewSorter.create(true, true));

  } // constructor

  /**
   * overriden to return the element itself! this hands the
   * problem of value extraction over to the renderer.
   */
  public Object valueOf(HiViewObject node) {
    return node;
  }

  /**
   * overriden to return the pseudo node's text.
   */
  public Object valueOf(PseudoNode node) {
    return node.toString();
  }

  /**
   * returns the object's text formatted for display.
   */
  public String getDisplayText(Object object) {
    // String.valueOf turns null into the text "null".
    return MSModule.formatForDisplay(
            String.valueOf(object),
            AppFactory.getInstance().getSettings().getDisplayFormat()
    );
  }

  public NodeTextRenderer renderer() {
    return renderer;
  }

} // NodeTextColumn
