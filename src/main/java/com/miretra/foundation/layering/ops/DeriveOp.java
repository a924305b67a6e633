/*
 * Turns RuntimeAssociation entries of the selection into overrides on their source cell; other
 * selected objects are ignored. canApply needs at least one association, and getModel takes its
 * model from the associations rather than from the selected cells.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.RuntimeAssociation;

/**
 * Turns the selected violations (associations the runtime found between cells) into overrides,
 * so that those dependencies are allowed from now on.
 */
public class DeriveOp extends CellsEdit {

  public DeriveOp(Collection selection) {
    super(selection);
  }

  @Override
  public boolean canApply() {
    for (Object o : others)
      if (o instanceof RuntimeAssociation) return true;
    return false;
  }

  @Override
  public Model getModel() {
    // The first association whose cell sits in a grid decides the model; without one, the base
    // class's choice is used.
    for (Object o : others)
      if (o instanceof RuntimeAssociation && ((RuntimeAssociation) o).getCell().getGrid() != null)
        return ((RuntimeAssociation) o).getCell().getGrid().getOwningModel();
    return super.getModel();
  }

  @Override
  public void applyChanges() {
    for (Object o : others) {
      if (!(o instanceof RuntimeAssociation)) continue;
      RuntimeAssociation v = (RuntimeAssociation) o;
      // An override is added only when the cell does not already allow the dependency. Deriving
      // the same violation twice therefore adds no second override.
      if (!v.getCell().allowsDependencyOn(v.getTarget(), false)) v.getCell().addOverride(v.getTarget());
    }
  }
}
