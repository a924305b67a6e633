package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.LayerGroup2;
import com.miretra.foundation.layering.LayerList;
import com.miretra.foundation.layering.Layered;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>An object representing the movement of a layer element
 * to the specified destination. </p>
 *
 */
public class MoveOperation extends Operation {

  /**
   *  The element to be moved
   */
  protected final LayerElement source;

  /**
   *  The host of the move operation
   */
  protected final LayerGroup2 context;

  /**
   *  The element that marks the target of the move operation.
   *  This is the source itself, except when the source is moved into
   *  a new layer of another element.
   */
  protected final LayerElement target;

  /**
   *  The movement strategy being used.
   */
  final Destination strategy;

  /**
   *  Flags if this operation is enabled
   */
  private boolean enabled = false;

  /**
   *  Constructor that applies to situations where one LayerElement is
   *  being moved between two neighbouring LayerElements. Either neighbour
   *  can be null.
   *
   * @param   SOURCE   The element to be moved
   * @param   AFTER    The element after which the moved element will be set.
   * @param   BEFORE   The element before which the moved element will be set.
   * @param   CONTEXT  The layer set
   */
  public MoveOperation (LayerElement SOURCE, LayerElement AFTER, LayerElement BEFORE, LayerGroup2 CONTEXT) {
    source = SOURCE;
    // the target of an element target move operation
    // will be the source itself
    target = SOURCE;
    context = CONTEXT;
    strategy = new ElementDestination(AFTER, BEFORE);
  }
  /**
   *  Constructor that applies when the source is moved into a new layer
   *  at the end of the layer list of the destination element.
   *
   * @param   SOURCE   The element to be moved
   * @param   DEST     The destination element
   * @param   CONTEXT  The layered host of the move operation
   */
  public MoveOperation (LayerElement SOURCE, LayerElement DEST, LayerGroup2 CONTEXT) {
    source = SOURCE;
    target = DEST;
    context = CONTEXT;
    // NewLayerDestination overrides getTarget(), so this operation reports DEST as its target
    // instead of the source.
    strategy = new NewLayerDestination(DEST);
  }

  /**
   * Constructor that applies when the destination is a package.
   *
   * @param   SOURCE   The element to be moved
   * @param   PKG      The destination package
   * @param   CONTEXT  The layered host of the move operation
   */
  public MoveOperation (LayerElement SOURCE, PackageNode PKG, LayerGroup2 CONTEXT) {
    source = SOURCE;
    target = SOURCE;
    context = CONTEXT;
    strategy = new PackageDestination(PKG);
  }

  /**
   *  Constructor that applies when the source is moved into a new layer
   *  placed between two neighbouring layers. Either layer can be null.
   *
   * @param   SOURCE       The object to be moved.
   * @param   afterLayer   The layer after which the new layer will be set.
   * @param   beforeLayer  The layer before which the new layer will be set.
   * @param   CONTEXT      The layered host of the move operation
   */
  public MoveOperation (LayerElement SOURCE, Layer afterLayer, Layer beforeLayer, LayerGroup2 CONTEXT) {
    source = SOURCE;
    target = SOURCE;
    context = CONTEXT;
    strategy = new LayerDestination(afterLayer, beforeLayer);
  }

  /**
   * @see Operation#isMovable()
   */
  @Override
  public boolean isMovable() {
    return true ;
  }

  /**
   *  Returns the target of the move operation
   * @see Operation#getDestination()
   */
  @Override
  public Layered getDestination() {
    // Null until setEnabled(true) has been called, because every strategy's getTarget() is gated
    // on the enabled flag.
    return getTarget();
  }

    /**
     * Returns the target package of the move operation.
     * The package is not validated.
     *
     * @return the package of the source's current layer group, otherwise the package of the destination
     */
    @Override
    public PackageNode getPackage() {
      // The source's current package takes precedence over the destination's, so a move from
      // package P into package Q still reports P. The destination's package is used only when the
      // source is not in a grouped layer.
      if (source.getLayer()!=null && source.getLayer().getGroup()!=null) {
        return source.getLayer().getGroup().getPackage();
      }
      return strategy.getParentPackage();
    }

    /**
   *  Executes the move.
   */
  @Override
  public String execute() {
    // apply() re-checks validity and changes nothing for an invalid move. This returns null in
    // both cases, and the layer apply() returns is discarded.
    strategy.apply();
    return null;
  }

  /**
   *  Returns the element to be moved.
   */
  public LayerElement getSource() {
    return source;
  }

  /**
   *  Returns the element that represents the destination of the move
   *  operation, or null if the operation is not enabled.
   *
   * @return   The target object
   */
  public LayerElement getTarget() {
    // Delegates to the strategy rather than reading the target field; every strategy returns null
    // while the operation is disabled.
    return strategy.getTarget();
  }

  /**
   *  Gets the user-friendly error description
   * @return   The error description
   */
  @Override
  public String getError() {
    // Depends only on the strategy; the enabled flag plays no part in validity.
    if (!strategy.isValid()) {
      return "Cannot move";
    }
    return null;
  }

  /**
   *  Enables/disables the operation. Note that the target object
   *  will only be returned if the operation is enabled.
   *
   * @param  V      The enabled flag
   */
  public void setEnabled(boolean V) {
    // Only gates getTarget() and getDestination(); execute() performs the move whatever this flag
    // holds.
    enabled = V;
  }

  /**
   * Encapsulates the knowledge about how to apply
   * this refactoring task to a specific destination type
   */
  private abstract class Destination {

    /**
     * Checks if the destination is valid.
     */
    abstract boolean isValid();

    /**
     * Moves the item
     */
    abstract Layer apply();

    /**
     * Tries to work out the target package
     */
    abstract PackageNode getParentPackage();

    LayerElement getTarget() {  // a convenience implementation
      // Default for strategies where the moved element is also the target; NewLayerDestination
      // overrides it.
      return enabled ? source : null;
    }

  }

  /**
   * Fires a structure change for the context and notifies the
   * observer of the target package, if there is one.
   */
  private void refreshAfterMove() {

    if (context != null) {  // fire a structure changed event
      // Runs after the layers have changed, so source.getLayerList() is the list the source now
      // sits in. With no context no event fires, but the package observer is still notified.
      LayeringEvents.fireStructureChanged(context,source.getLayerList(),new HashMap());
    }

    final List toNotify = new ArrayList();

    // notify the observer of the target package

    if (getPackage() != null && getPackage().getObserver() instanceof PackageObserver) {
      ((PackageObserver) getPackage().getObserver()).packageChanged(getPackage());
    }

    if (toNotify.size() > 0) {
      for (int i = 0; i < toNotify.size(); i++) {
      }
    }

  }

  /**
   * The target is the position between two layer elements of the same layer.
   * One of them can be null, if we are moving to the end or beginning of a
   * layer. The source is removed from its current layer and inserted after
   * AFTER, or at the position of BEFORE if that is given.
   * */
  private class ElementDestination extends Destination {

    final LayerElement before;
    final LayerElement after;

    ElementDestination(LayerElement after, LayerElement before) {
      this.after = after;
      this.before = before;
    }

    /**
     * Tries to work out the target package
     */
    @Override
    PackageNode getParentPackage() {
      // AFTER is consulted first; BEFORE is used only when AFTER is missing or not in a grouped
      // layer.
      if (after != null && after.getLayer() != null && after.getLayer().getGroup() != null) {
        return after.getLayer().getGroup().getPackage();
      }
      if (before != null && before.getLayer() != null && before.getLayer().getGroup() != null) {
        return before.getLayer().getGroup().getPackage();
      }
      return null;
    }


    /**
     * A move is valid when neither AFTER nor BEFORE is contained in the
     * SOURCE or is the SOURCE itself, at least one of them is given, and,
     * if both are given, they are neighbours in the same layer.
     */
    @Override
    boolean isValid() {
      // Refuses to place the source next to an element nested inside itself.
      if (source.contains((Layered) after) ||source.contains((Layered) before)) {
        return false;
      }
      if (after == null && before == null) {
        return false;
      }
      // Identity check: the source cannot serve as its own neighbour.
      if (after == source || before == source) {
        return false;
      }
      // Example: AFTER at index 2 requires BEFORE at index 3 of the same layer; a gap or a
      // reversed order is refused.
      if (after != null && before != null) {
        // if both layer elements are specified, they must be
        // referring to the same layer to count as before/after
        if (after.getLayer() != before.getLayer()) {
          return false;
        }
        // the second must follow on immediately from the first
        if (after.getIndex() + 1 != before.getIndex()) {
          return false;
        }
      }
      return true;
    }

    /**
     *  Moves the source into the layer of AFTER/BEFORE. An emptied
     *  original layer is removed from its group.
     *
     * @return 	The layer the source was moved into, or null if the move is invalid
     */
    @Override
    Layer apply() {
      Layer target = null;
      int i = 0;
      Layer originalLayer = source.getLayer();

      if (!isValid()) {
        return target;
      }
      if (after != null) {
        target = after.getLayer();
        i = after.getIndex() + 1;
      }
      // BEFORE overrides AFTER. A valid pair is adjacent, so both give the same slot: AFTER at 2
      // and BEFORE at 3 both yield i = 3.
      if (before != null) {
        target = before.getLayer();
        i = before.getIndex();
      }
      // if a move occurs within the same layer,
      // the index must be decremented to account
      // for the effect of removing source from it

      if (originalLayer != null && originalLayer == target && i > source.getIndex()) {
        // Example: in layer [A, S, B, C], S is at 1 and AFTER = B at 2 gives i = 3. Once S is
        // removed the layer is [A, B, C], so i must drop to 2 to land right after B.
        i--;
      }

      // remove the source from its current list
      if (originalLayer != null) {
        // Removal comes before insertion so the source is never in two places, which is what the
        // index adjustment above assumes.
        originalLayer.remove(source);
      }

      // insert the source into the target list
      if (target != null) {
        target.add(i, source);
      }

      // Checked after insertion, so a move within one layer never deletes the layer the source was
      // just put back into.
      if (originalLayer != null && originalLayer.size() == 0) {
        originalLayer.getGroup().removeLayer(originalLayer);
      }

      // Events fire only once the model is in its final state.
      refreshAfterMove();
      return target;
    }

  }

    /**
     * <p>An implementation that describes how to deal with a move to a specified
     * package. The source is moved to the top of a layer of the package.
     */
    private class PackageDestination extends Destination {

        final PackageNode targetPackage;

        PackageDestination(PackageNode p) {
            targetPackage = p;
        }

        /**
         * Tries to work out the target package
         */
        @Override
        PackageNode getParentPackage() {
            return targetPackage;
        }

        /**
         * A move is valid if the package is given and is not contained in the SOURCE
         */
        @Override
        boolean isValid() {
          // Refuses to move the source into a package it contains.
          if(source.contains(targetPackage)||source.contains(targetPackage)) {
            return false;
          }
          if (targetPackage == null) {
            return false;
          }
          return true;
        }


        /**
         * <p>Applies the move to a specific destination type: a specified package.</p>
         *
         * @return 	The layer the source was moved into, or null if the move is invalid
         */
        @Override
        Layer apply() {
            Layer originalLayer = source.getLayer();
            Layer newLayer = null ;
            if (!isValid()) {
                return newLayer;
            }

            // remove the source from its current list
            if (originalLayer != null) {
                // The emptied layer is removed before the target package creates its new layer.
                originalLayer.remove(source);

                // delete the layer if it is now empty
                if (originalLayer.size() == 0) {
                    originalLayer.getGroup().removeLayer(originalLayer);
                }
            }

            // insert the source at the top of a layer of the target package
            Layer target = targetPackage.newLayer();
            // Index 0 puts the source at the top of the freshly created layer.
            target.add(0, source);

            refreshAfterMove();
            return target;
        }


    }


  /**
   * A description of a move where the destination is a new layer placed
   * between two neighbouring layers of the same group. One of the layers
   * can be null.
   */
  private class LayerDestination extends Destination {
    final Layer firstLayer;
    final Layer secondLayer;

    /**
     * Constructor
     * @param afterLayer the layer after which the new layer will be set, or null
     * @param beforeLayer the layer before which the new layer will be set, or null
     */
    LayerDestination(Layer afterLayer, Layer beforeLayer) {
      firstLayer = afterLayer;
      secondLayer = beforeLayer;
    }

    /**
     * Tries to work out the target package
     */
    @Override
    PackageNode getParentPackage() {
      if (firstLayer != null && firstLayer.getGroup() != null) {
        return firstLayer.getGroup().getPackage();
      }
      if (secondLayer != null && secondLayer.getGroup() != null) {
        return secondLayer.getGroup().getPackage();
      }
      return null;
    }

    /**
     *  A move is valid when neither layer is contained in the SOURCE, at
     *  least one layer is given, the SOURCE is not the only element of one
     *  of the given layers, and, if both are given, they are neighbours in
     *  the same group.
     */
    @Override
    boolean isValid()  {
      if (source.contains(firstLayer)||source.contains(secondLayer)) {
        return false;
      }
      if (firstLayer == null && secondLayer == null) {
        return false;
      }
      // don't accept a proposal to move the only child of a layer to the "same layer"
      if (source.getLayer()!=null && source.getLayer().size()==1 &&
          (firstLayer==source.getLayer()||secondLayer==source.getLayer())) {
        // Such a move would change nothing. A new layer is inserted beside the old one, then the
        // emptied old layer is deleted, leaving the source where it was in the layer order.
        return false;
      }

      // Example: firstLayer at index 1 requires secondLayer at index 2, and the new layer is then
      // inserted at index 2.
      if (firstLayer != null && secondLayer != null) {
        // if both layer objects are specified, they must be
        // referring to the same layer group to count as before/after
        if (firstLayer.getGroup() != secondLayer.getGroup()) {
          return false;
        }
        // the second must follow on immediately from the first
        if (firstLayer.getIndex() + 1 != secondLayer.getIndex()) {
          return false;
        }
      }
      return true;
    }

    /**
     * Applies the move to a specific destination type
     */
    @Override
    Layer apply() {
      final Layer originalLayer = source.getLayer() ;
      int i = 0 ;
      LayerGroup2 group = null ;
      Layer targetLayer = null ;

      if (!isValid()) {
        return targetLayer;
      }

      if (firstLayer != null) {
        group = firstLayer.getGroup();
        i = firstLayer.getIndex()+ 1 ;
      }
      // secondLayer overrides firstLayer; adjacent layers yield the same insertion index.
      if (secondLayer != null) {
        group = secondLayer.getGroup();
        i = secondLayer.getIndex() ;
      }

      // remove the source from its current list
      if (originalLayer != null) {
        originalLayer.remove(source);
      }

      // add a new layer to the group, at the right position
      if (group != null) {
        // i was computed with the original layer still in the group, so that layer is deleted only
        // after this insert. Deleting an earlier layer first would shift the group and leave i one
        // slot too far.
        targetLayer = group.insertLayer(i) ;
        targetLayer.add(0,source);
      }

      if (originalLayer!=null && originalLayer.size() == 0) {
        originalLayer.getGroup().removeLayer(originalLayer);
      }

      refreshAfterMove();
      return targetLayer ;
    }
  }



  /**
   * A description of a move where the source is put into a new layer at
   * the end of the layer list of the specified element.
   */
  private class NewLayerDestination extends Destination {

    final LayerElement element ;

    /**
     * Constructor
     */
    NewLayerDestination(LayerElement element) {
      this.element = element ;
    }

    /**
     * Tries to work out the target package
     */
    @Override
    PackageNode getParentPackage() {
      if (element != null && element.getLayer() != null && element.getLayer().getGroup()!=null) {
        return element.getLayer().getGroup().getPackage();
      }
      return null;
    }

    /**
     * @return the destination element if the operation is enabled, otherwise null
     */
    @Override
    LayerElement getTarget() {
      // Reports the element receiving the new layer, so getDestination() points there rather than
      // at the source.
      return enabled ? element: null ;
    }

    /**
     *  A new-layer move is valid if the element specified is not the parent
     *  of the SOURCE, is not the SOURCE itself and is not contained in the SOURCE
     */
    @Override
    boolean isValid() {
      if (element==null) {
        return false;
      }
      // The source's own parent is rejected as the destination.
      if (source.getParent()==element) {
        return false;
      }
      if (element==source) {
        return false;
      }
      if (source.contains((Layered) element)) {
        return false;
      }

      return true;
    }


    /**
     * Applies the move to a specific destination type.
     *
     * @return 	The new layer holding the source, or null if none was created
     */
    @Override
    Layer apply() {
      Layer originalLayer = source.getLayer() ;
      Layer targetLayer = null ;

      if (!isValid()) {
        return targetLayer;
      }

      // The layer list is created on demand before it is read.
      if (!element.hasLayerList()) {  // create the layer list if none exists
        element.createLayerList(false);
      }
      // With still no layer list, the source stays where it is and null is returned, though
      // refreshAfterMove() still runs.
      LayerList target = element.getLayerList() ;

      // remove the source from its current list
      if (target != null) {
        if (originalLayer != null) {
          originalLayer.remove(source);
          if (originalLayer.size() == 0) {
            originalLayer.getGroup().removeLayer(originalLayer);
          }
        }

        // add a new layer at the end of the list
        targetLayer = target.addLayer(target.getLayerCount()) ;
        targetLayer.add(0,source);
      }

      refreshAfterMove();
      return targetLayer ;
    }

  }

}
