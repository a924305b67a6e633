/*
 * Hands the view node itself to the renderer as the cell value, and returns header-row text where
 * the other item columns return nothing.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.Renderers;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.seaview.browser.common.ItemView;
import com.miretra.widgets.DecoratedLabelRenderer;
import com.miretra.widgets.table.HeaderRow;

/**
 * 
 * The item column.
 * 
 */
public class ItemColumn extends AbstractItemColumn {

  private final boolean wideMode;
  private final ItemView view;

  /**
   * Constructor for ItemColumn.
   */
  public ItemColumn(ItemView view) {

    this.wideMode = view.isWide();
    this.view = view;

    // configure column header
    super.setTitle("Item");

    // configure column class and width, to inherit from parent
    super.setColumnClass(ViewNode.class);
    // Wide views start the column at 400, others at 150.
    super.setPreferredWidth(wideMode ? 400 : 150);

    super.setRenderer(new DecoratedLabelRenderer(view));

    // apply label renderer
    super.setRenderer(Renderers.labelRenderer(true, true));

  }

  @Override
  public Object computeValue(ViewNode item) {

    // Returns the node unchanged, so the renderer gets the whole node rather than a value derived
    // from it.
    return item;

  }

  public Object labelOf(ViewNode item) {

    return item.getLabel(true);

  }

  @Override
  public String getText(Object value) {

    return String.valueOf(value);

  }

  @Override
  public Object headerValue(HeaderRow row) {

    // AbstractItemColumn.getValue sends header rows here, so this column is the one that supplies
    // the header's text.
    return row.toString();

  }

  public ItemView getView() {
    return view;
  }

}
