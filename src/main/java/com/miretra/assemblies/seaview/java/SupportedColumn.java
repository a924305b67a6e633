/*
 * Boolean column, 40 wide, showing whether a PackagingInfo row is supported. Other row objects are
 * returned as they are.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PackagingInfo;
import com.miretra.widgets.table.ObjectColumn;

class SupportedColumn extends ObjectColumn {

  public SupportedColumn() {
    super.setTitle("Supported");
    super.setType(Boolean.class);

    super.setWidth(40);
  }

  public Object getValue(Object o) {
    if (o instanceof PackagingInfo)
      return ((PackagingInfo) o).isSupported();
    else
      return o;
  }

}
