package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiViewRef;
import com.miretra.widgets.tables.ItemTableModel;

/**
  *  Looks up the hierarchy node shown in a row.
  */
public class ItemLookup extends ItemTableModel {

  public ItemLookup() {
    super(false);
  }

  public HiViewObject itemAt(int row) {
    Object item = super.getRowObject(row);

    // Rows not holding a HiViewRef yield null.
    return item instanceof HiViewRef ? ((HiViewRef)item).getHiViewObject() : null;
  } // itemAt

} // ItemLookup
