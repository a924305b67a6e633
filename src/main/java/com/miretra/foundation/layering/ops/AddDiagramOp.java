/*
 * Has two modes, chosen by the constructor. With a system, it adds a model built from the
 * diagram's copy export, gives it a unique name, copies the description, and marks it enforced or
 * not and dirty. With a set, it sets the enforced flag on the diagram itself and appends the
 * diagram to the set. The added model becomes the edit's model once it has been applied.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.LayeringSet;

/**
 * Adds a copy of a diagram (made elsewhere, for instance generated from the model) to a layering
 * system, under a name not yet used there; or adds the diagram itself at the end of a set of
 * diagrams shown side by side, building its runtime layering.
 */
public class AddDiagramOp extends LayeringEdit {

  private final LayeringSystem system;
  private final LayeringSet set;
  private final LayeringModel diagram;
  private final boolean enforced;
  private Model added = null;

  public AddDiagramOp(LayeringSystem system, LayeringModel diagram) {
    // Diagrams added to a system through this constructor are enforced.
    this(system, diagram, true);
  }

  /**
   * @param enforced whether the added diagram is checked
   */
  public AddDiagramOp(LayeringSystem system, LayeringModel diagram, boolean enforced) {
    this.system = system;
    this.set = null;
    this.diagram = diagram;
    this.enforced = enforced;
  }

  /**
   * @param enforced whether the added diagram is checked
   */
  public AddDiagramOp(LayeringSet set, LayeringModel diagram, boolean enforced) {
    this.system = null;
    this.set = set;
    this.diagram = diagram;
    this.enforced = enforced;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  /**
   * The added diagram is a new model, so no model of the system is prepared before the edit.
   */
  @Override
  public boolean hasModel() {
    return false;
  }

  @Override
  public boolean canApply() {
    // By operator precedence this reads (system or (set and diagram not in set)) and diagram not
    // null. A diagram already in the set is refused, while with a system any non-null diagram is
    // allowed.
    return (system != null || set != null && set.indexOf(diagram) < 0) && diagram != null;
  }

  /**
   * The added diagram, once the edit has run.
   */
  @Override
  public Model getModel() {
    return added;
  }

  @Override
  public void applyChanges() {
    if (set != null) {
      // The diagram passed in is itself changed and added; added stays null when that diagram is
      // not a model.
      diagram.setEnforced(enforced);
      set.addDiagram(diagram);
      if (diagram instanceof Model) added = (Model) diagram;
      return;
    }
    added = system.addModel(true, diagram.toElement(LayeringElement.EXPORT_COPY));
    // A named diagram passes its name plus a trailing space as the base, for instance 'Core '; an
    // unnamed or empty-named one passes null.
    added.setName(system.uniqueModelName(diagram.getName() != null && diagram.getName().length() > 0 ? diagram.getName() + " " : null));
    added.setDescription(diagram.getDescription());
    added.setEnforced(enforced);
    added.setDirty(true);
  }
}
