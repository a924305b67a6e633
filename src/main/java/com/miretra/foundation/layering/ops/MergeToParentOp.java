/*
 * Adds no behaviour of its own: it is an AppendToParentOp under this name, built from the same
 * selection.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

/**
 * Merges the pattern of each selected cell into its parent's pattern and deletes the cell.
 */
public class MergeToParentOp extends AppendToParentOp {

  public MergeToParentOp(Collection selection) {
    super(selection);
  }
}
