/*
 * Table column, 40 wide, showing the integer occurrence count of a PackagingInfo row. Any other
 * row object is returned unchanged as the cell value.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PackagingInfo;
import com.miretra.widgets.table.ObjectColumn;

class OccurrenceColumn extends ObjectColumn {

  public OccurrenceColumn() {
    super.setTitle("Occurence");
    super.setType(Integer.class);

    super.setWidth(40);
  }

  public Object getValue(Object o) {
    if (o instanceof PackagingInfo)
      return ((PackagingInfo) o).getOccurrence();
    else
      return o;
  }
  
}
