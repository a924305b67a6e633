/*
 * Table column, 350 wide, that shows a PackagingInfo row by its name. Any other row object is
 * passed through unchanged.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PackagingInfo;
import com.miretra.widgets.table.ObjectColumn;

class PackagingColumn extends ObjectColumn {

  public PackagingColumn() {
    super.setTitle("Packaging");
    super.setType(String.class);

    super.setWidth(350);
  }

  public Object getValue(Object o) {
    if (o instanceof PackagingInfo)
      return ((PackagingInfo) o).getName();
    else
      return o;
  }

}
