/*
 * Table column, titled BuildFile and 250 wide, that shows the build file of each PomModel row.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.widgets.tables.ColumnSpec;

class BuildFileColumn extends ColumnSpec {

  public BuildFileColumn() {
    super.setTitle("BuildFile");
    super.setType(String.class);
    super.setWidth(250);
  }

  @Override
  public Object computeValue(Object obj) {
    if (obj instanceof PomModel) {
      PomModel pm = (PomModel) obj;

      return (pm.getBuildFile() == null) ? null : pm.getBuildFile();
    }

    // Rows of any other type give null, which leaves the cell empty.
    return null;

  }

}
