/*
 * Untitled 450-wide column whose cell is the row object itself, e.g. a root POM file.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.tables.ColumnSpec;

class RootFileColumn extends ColumnSpec {

  public RootFileColumn() {
    super.setType(String.class);
    super.setWidth(450);
  }

  @Override
  public Object computeValue(Object obj) {
    return obj;
  }

}
