/*
 * Table column, 250 wide, that shows the packaging name of a PomModel row. Rows of any other type
 * give a cell value of null.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.widgets.table.ObjectColumn;

class PackagingNameColumn extends ObjectColumn {

  public PackagingNameColumn() {
    super.setTitle("Packaging");
    super.setType(String.class);

    super.setWidth(250);
  }

  public Object getValue(Object o) {
    if (o instanceof PomModel)
      return ((PomModel) o).getPackaging().getName();
    else
      return null;
  }

}
