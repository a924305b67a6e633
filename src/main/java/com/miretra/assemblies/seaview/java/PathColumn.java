/*
 * Untitled string column, 450 wide, whose cell value is the row object itself.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.table.ObjectColumn;

class PathColumn extends ObjectColumn {

  public PathColumn() {
    super.setType(String.class);

    super.setWidth(450);
  }

  public Object getValue(Object o) {
    return o;
  }

}
