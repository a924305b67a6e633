package com.miretra.foundation.restructuring.chart;

import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.RefactoringAction;
import com.miretra.foundation.restructuring.api.ActionAdapter;
import com.miretra.foundation.restructuring.api.IAction;
import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Sets in insertion order. Every constructor leaves at least one set, but removeSet can empty the
 * list later.
 */
public class ActionSetList {

  protected final List<ActionSet> sets = new ArrayList<ActionSet>();

  public ActionSetList() {
    this.activateSet(this.createSet());
  }

  public ActionSetList(String currentName, String modelName) {
    this(null, currentName, modelName);
  }

  public ActionSetList(Element node) {
    loadSets(node);
    if (this.sets.size() == 0) {
      this.activateSet(this.createSet());
    }
  }

  /**
   * Only when nothing loaded: an active generated set, then sets named currentName and modelName.
   * A null name gets the next generated one, e.g. "Action list 2".
   */
  public ActionSetList(Element node, String currentName, String modelName) {

    loadSets(node);

    if (this.sets.size() == 0) {

      this.activateSet(this.createSet());

      ActionSet current = this.createNamedSet(currentName);
      // Each seeded set starts with one action from ActionFactory.create, true for the current set
      // and false for the model set.
      current.addAction(ActionFactory
          .create(true));

      ActionSet original = this.createNamedSet(modelName);
      original.addAction(ActionFactory
          .create(false));
    }
  }

  /**
   * Add an already created set to the sets collection.
   */
  public final ActionSet addSet(ActionSet set) {
    // No duplicate or name check is made.
    this.sets.add(set);
    return set;
  }

  /**
   * Create a new action set instance using the current naming scheme.
   */
  public final ActionSet createSet() {
    return createNamedSet(generateName());
  }

  /**
   * Create an action set instance with the given name, or a generated one if
   * the name is null.
   */
  public final ActionSet createNamedSet(String name) {
    // A given name is not checked for uniqueness, so findSet returns the first set with that name.
    ActionSet workSet = new ActionSet(name != null ? name : generateName());
    this.sets.add(workSet);

    return workSet;
  }

  public final void removeSet(ActionSet w) {
    this.sets.remove(w);
  }

  /**
   * Matches by identity. If activeSet is not in the list, nothing is activated but the other
   * applied sets are still turned off.
   */
  public final boolean activateSet(ActionSet activeSet) {
    boolean apply = false;

    for (int i = 0; i < this.getSetCount(); i++) {
      if (this.getSet(i) == activeSet) {
        activeSet.activate();
      } else {
        // turn off active flag and applied status of other applied sets
        if (this.getSet(i).isApplied()) {
          this.getSet(i).deactivate();
          // Only sets that were applied and had actions make the result true.
          if (this.getSet(i).getActions().size() > 0) {
            apply = true;

            // Turn off all apply actions for non-active sets
            for (int j = 0; j < this.getSet(i).getActions().size(); j++) {
              this.getSet(i).getActions().get(j).applyEnabled = false;
            }
          }
        }
      }
    }
    // true when a previously applied set with actions was turned off
    return apply;
  }

  /**
   * Changes the selection of the given set; selecting it deselects all others.
   * 
   * @param s
   *          - the set to modify activation status
   * @param isActive
   *          - the new activation status
   */
  public final void setSetSelected(ActionSet s, boolean isActive) {

    for (int i = 0; i < this.getSetCount(); i++) {
      if (this.getSet(i) == s) {
        s.setActive(isActive);
      } else {
        // Selecting clears every other active flag; deselecting leaves the others untouched.
        if (this.getSet(i).isActive() && isActive) {
          this.getSet(i).setActive(false);
        }
      }
    }
  }

  private void loadSets(Element node) {
    // Loading replaces the whole list.
    sets.clear();

    if (node != null) {
      for (Element eSet : node.getChildren("set")) {
        ActionSet w = this.loadSet(eSet);
        if (w != null) {
          // Only sets that parsed get initialized; a failed one is logged and skipped, and the
          // rest still load.
          w.initialize();
        }
      }
    }
  }

  private final ActionSet loadSet(Element node) {
    try {
      ActionSet a = new ActionSet(node);
      // Added only after the constructor succeeds, so a failing element leaves no partial set
      // behind.
      this.sets.add(a);

      return a;

    } catch (Exception e) {
      HeadwayLogger.info("[Error] Could not load restructure set: " + e.getMessage());
    }

    return null;
  }

  public final Element toElement(String tagName, boolean includePreconditions) {
    Element n = new Element(tagName);
    Element temp = null;

    // Children follow list order, which becomes the load order when read back.
    for (int i = 0; i < this.getSetCount(); i++) {
      temp = this.getSet(i).toElement(includePreconditions);
      n.getChildren().add(temp);
    }

    return n;

  }

  public final int getSetCount() {
    return this.sets.size();
  }

  public final ActionSet getSet(int i) {
    return this.sets.get(i);
  }

  /**
   * The first active set, or null. findAppliedSet likewise returns the first applied one.
   */
  public ActionSet getActiveSet() {
    for (int i = 0; i < this.getSetCount(); i++) {
      if (this.getSet(i).isActive()) {
        return this.getSet(i);
      }
    }

    return null;
  }

  public ActionSet findSet(String setName) {
    for (int i = 0; i < this.getSetCount(); i++) {
      if (this.getSet(i).getName().equals(setName)) {
        return this.getSet(i);
      }
    }

    return null;
  }

  public ActionSet findAppliedSet() {
    for (int i = 0; i < this.getSetCount(); i++) {
      if (this.getSet(i).isApplied()) {
        return this.getSet(i);
      }
    }

    return null;
  }

  public boolean hasActiveSetFlag() {
    for (int i = 0; i < this.getSetCount(); i++) {
      if (this.getSet(i).isActive()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasAppliedSet() {
    for (int i = 0; i < this.getSetCount(); i++) {
      if (this.getSet(i).isApplied()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The actions of the active set as the API lists them, in the order they are applied. The view
   * filter narrows graphs, not actions, so a filter (which may be null) keeps every action.
   */
  public com.miretra.foundation.restructuring.api.ActionLists orderAndFilter(
      com.miretra.foundation.hiView.HiViewFilter filter) {
    ActionSet active = this.getActiveSet();
    return new com.miretra.foundation.restructuring.api.ActionLists(
        new com.miretra.foundation.restructuring.api.ActionList(active != null ? active.listActions(true) : null),
        null, null);
  }

  /** Whether the active set holds actions; false when no set is active. */
  public boolean hasActions() {
    return !getActions().isEmpty();
  }

  /**
   * use base prefix
   */
  public String generateName() {
    return uniqueName(null);
  }

  /**
   * used to name a set that the user hasnt named.
   */
  public String uniqueName(String prefix) {
    // Tries prefix + 1, prefix + 2 and so on: with "Action list 1" and "Action list 3" taken, it
    // returns "Action list 2".
    boolean unique;
    if (prefix == null) {
      prefix = "Action list ";
    }

    int counter = 1;
    for (;;) {
      unique = true;
      String candidateName = prefix + counter;
      for (int i = 0; i < this.getSetCount(); i++) {
        // Compares against each set's name field, exactly and case-sensitively.
        if (candidateName.equals(this.getSet(i).name)) {
          unique = false;
          break;
        }
      }
      if (unique) {
        return candidateName;
      }
      counter++;
    }
  }

  /**
   * Adapters are numbered from 1 in listActions(true) order. The result is empty when no set is
   * active.
   */
  public List<IAction> getActions() {
    List<IAction> actions = new ArrayList<>();

    if (this.hasActiveSetFlag()) {
      ActionSet activeSet = this.getActiveSet();
      if (activeSet.listActions(true).size() > 0) {
        int i = 1;
        for (RefactoringAction action : activeSet.listActions(true)) {
          actions.add(new ActionAdapter(action, i++));
        }
      }
    }
    return actions;
  }

}
