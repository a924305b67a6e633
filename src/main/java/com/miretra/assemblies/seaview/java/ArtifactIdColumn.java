/*
 * Table column, 250 wide and typed as text, that shows a parsed POM model's artifact id.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.widgets.tables.ColumnSpec;

class ArtifactIdColumn extends ColumnSpec {

  public ArtifactIdColumn() {
    super.setTitle("ArtifactId");
    super.setType(String.class);
    super.setWidth(250);
  }

  @Override
  public Object computeValue(Object obj) {
    if (obj instanceof PomModel) {
      PomModel model = ((PomModel) obj);
      return model.getArtifactId();
    }

    // Any row that is not a PomModel shows an empty cell.
    return null;

  }

}
