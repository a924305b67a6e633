/*
 * Base class for views that follow a controller's graph selections. The constructor calls
 * setController, which registers the view as a controller listener, and the controller then drives
 * attach, detach, refresh and handleEvent. On attach the view records the selection as its owner,
 * builds a view state from it (scoped only after setScoped(true)) and passes that state to
 * applyState. Detach clears both fields before calling clearState, so the subclass still gets the
 * old state while getState already returns null. currentItem uses the state to find the dependency
 * matching the owner's selection.
 */
package com.miretra.widgets.graphview;

import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.model.Dependency;
import com.miretra.foundation.model.GraphLevel;
import com.miretra.foundation.model.HierarchyNode;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.model.Selection;
import com.miretra.foundation.model.ViewState;

/**
 * Base class for views that follow the selections of a
 * <code>GraphController</code>.
 */

public abstract class ControllerView implements ControllerListener {

  /**
   * Assign this only through setController; writing it directly skips removing and adding this
   * view as a controller listener.
   */
  protected GraphController controller;

  private GraphSelection owner;
  private ViewState state;
  
  public abstract java.awt.Component getComponent();
  protected abstract void applyState(ViewState state);
  protected abstract void clearState(ViewState state);
  
  /**
   * Read only by scopeOf when attach builds the state, so a change takes effect on the next attach
   * or refresh.
   */
  private boolean scoped;

  public ControllerView(GraphController controller) {
    setController(controller);
  }

  public final GraphSelection getOwner() {
    return owner;
  }

  /** The graph selection the view shows (its owner), or null. */
  public final GraphSelection getModel() {
    return owner;
  }

  /** The component showing the view. */
  public java.awt.Component getView() {
    return getComponent();
  }

  public final ViewState getState() {
    return state;
  }

  public final void setScoped(boolean s) {
    scoped = s;
  }

  @Override
  public final void attach(GraphSelection selection) {
    owner = selection;
    state = selection.createState(scopeOf(selection));
    applyState(state);
  }

  @Override
  public final void detach(GraphSelection selection) {
    // Kept so clearState receives the state that was shown, after the fields are already null.
    ViewState oldState = state;
    state = null;
    owner = null;
    clearState(oldState);
  }

  /**
   * Forwards controller events to <code>onControllerEvent</code>.
   */
  @Override
  public final void handleEvent(ControllerEvent evt) {
    onControllerEvent(evt);
  }

  @Override
  public void refresh(GraphSelection selection) {
    GraphSelection owner = getOwner();
    if (owner != null) {
      // Works on the current owner, not the passed selection; detach then attach rebuilds the
      // state, picking up a new scope or scoped flag.
      detach(owner);
      attach(owner);      
    }
  }

  protected Scope scopeOf(GraphSelection selection) {
    if (scoped) {
      return selection.getScope();
    } else {
      return null;
    }
  }

  protected void onControllerEvent(ControllerEvent evt) {}

  public Dependency currentItem() {
    // Returns null while no state is attached.
    return findItem(getState());
  }

  protected final Dependency findItem(ViewState state) {
    // A state built for some other selection is ignored, and the result is null.
    if (state!=null && state.getView()==getOwner()) {
      return searchItem(state.getRoot(), getOwner().getSelection());
    } else {
      return null;
    }
  }

  /**
   * Searches depth first, first this level's edges and then each child node's child level. At a
   * level, the first edge whose selection state is 1 decides the result: it is returned if the
   * owner's selection equals a selection holding only that edge, otherwise null is returned
   * without looking further. For example, if the selection is {e} and e is flagged, e is returned.
   */
  private final Dependency searchItem(GraphLevel root, Selection gSelection) {

    EdgeIterator edges = root.getGraph().getEdges();
    while (edges.hasNext()) {
      Dependency gi = (Dependency)edges.next();
      if (gi.getFactFlags().getSelectionState()==1) { // check match

        Selection single = new Selection();
        single.add(gi);

        if (gSelection.equals(single)) { // match
          return gi;
        } else { // no match
          return null;
        }
      }
    }
    NodeIterator i = root.children();
    while (i.hasNext()) {
      HierarchyNode child = (HierarchyNode)i.next();
      if (child.getChildLevel()!=null) {
        Dependency gi = searchItem(child.getChildLevel(), gSelection);
        if (gi!=null) {
          return gi;
        }
      }
    }
    return null;
  }

  /**
   * Gets this component's <code>GraphController</code>. An
   * <code>IllegalStateException</code> is thrown if the controller
   * has not been set.
   */
  public final GraphController getController() {
    // Fails fast instead of returning null to callers that would use the controller straight away.
    if (controller==null) {throw new IllegalStateException("Controller not set!");}
    return controller;
  }

  /**
   * Sets this component's <code>GraphController</code>. The method
   * is idempotent.
   */
  public final void setController(GraphController newValue) {
    // Passing the current controller does nothing, so the view is never registered twice.
    if (this.controller!=newValue) {
      if (this.controller != null) {
        this.controller.removeListener(this);
      }
      this.controller = newValue;
      // Runs after the field changes but before this view is added to the new controller, so the
      // hook sees no events yet.
      onControllerChanged();
      if (this.controller != null) {this.controller.addListener(this);}
    }
  }
  
  /**
   * Override if further actions required when the controller
   * is changed from null to a specific object or vice versa.
   */
  protected void onControllerChanged() {}
  
}
