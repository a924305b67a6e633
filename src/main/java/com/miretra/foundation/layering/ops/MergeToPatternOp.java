/*
 * Merges the patterns of the other selected cells into the first selected cell and deletes those
 * cells through DeleteOp's deleteCell. The patterns are joined with commas.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Cell;

/**
 * Merges the selected cells into the first one: it takes all their patterns, and the others are
 * deleted.
 */
public class MergeToPatternOp extends DeleteOp {

  public MergeToPatternOp(Collection selection) {
    super(selection);
  }

  @Override
  public boolean canApply() {
    // Needs a first cell and at least one more selected item to merge.
    return getFirstItem() != null && items.size() > 1;
  }

  @Override
  public String execute() {
    Cell first = getFirstItem();
    if (first == null) return "No cell selected";
    StringBuilder patterns = new StringBuilder(first.hasPattern() ? first.getPatternText() : "");
    for (Object item : items) {
      // Non-cells, the first cell itself and protected cells are skipped. Protected cells keep
      // their pattern and are not deleted.
      if (!(item instanceof Cell) || item == first || ((Cell) item).isProtected()) continue;
      Cell cell = (Cell) item;
      if (cell.hasPattern()) {
        // A comma is added only between patterns. Example: first "a.*" plus others "b.*" and one
        // without a pattern gives "a.*,b.*".
        if (patterns.length() > 0) patterns.append(',');
        patterns.append(cell.getPatternText());
      }
      deleteCell(cell);
    }
    // The pattern is always set, even to an empty string when no cell had a pattern.
    first.setPatternText(patterns.toString());
    return null;
  }
}
