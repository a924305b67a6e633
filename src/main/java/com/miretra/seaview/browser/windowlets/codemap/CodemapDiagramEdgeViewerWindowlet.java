/*
 * Shows the breakout of a dependency chosen in a codemap diagram. if__6 remembers a selection of
 * type d and wraps its void_() result. for__2 hands this windowlet to the MutableRuntime found
 * through g, and do__2 forgets the selection and passes the windowlet to that runtime's if__3.
 * editPerformed re-navigates to the remembered diagram when an edit concerns it.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.layering.n;
import com.miretra.foundation.layering.runtime.MutableRuntime;
import com.miretra.foundation.layering.runtime.l;
import com.miretra.seaview.browser.aa;
import com.miretra.seaview.browser.ae;
import com.miretra.seaview.browser.common.q;
import com.miretra.seaview.browser.windowlets.composition.g;
import com.miretra.widgets.k_2;

import org.jdom.Element;

public class CodemapDiagramEdgeViewerWindowlet extends g implements com.miretra.foundation.layering.d {
  private final k_2 throttle;

  private com.miretra.seaview.browser.windowlets.codemap.d selectedDiagram;

  public CodemapDiagramEdgeViewerWindowlet(ae viewer, Element windowletSettings) {
    super(viewer, windowletSettings);

    throttle = new k_2(200);
  }

  protected String hO() {
    return "Select a dependency in the diagram to view its breakout";
  }

  protected boolean hP() {
    return false;
  }

  protected boolean hN() {
    return false;
  }

  /**
   * Any other selection returns null and leaves the previously remembered diagram in place.
   */
  protected q if__6(aa selection) {
    if (selection instanceof com.miretra.seaview.browser.windowlets.codemap.d) {
      com.miretra.seaview.browser.windowlets.codemap.d diag = (com.miretra.seaview.browser.windowlets.codemap.d)selection;
      selectedDiagram = diag;
      return new q((l)diag.void_());
    } else
      return null;
  }

  /**
   * g may offer no MutableRuntime, in which case nothing is registered before the superclass call.
   */
  protected void for__2(com.miretra.foundation.c.q g) {
    MutableRuntime runtime = (MutableRuntime)g.a(MutableRuntime.class);
    if (runtime != null)
      runtime.a(this);

    super.for__2(g);
  }

  /**
   * Unlike for__2, this accepts a null g, but still clears the remembered diagram and calls the
   * superclass.
   */
  protected void do__2(com.miretra.foundation.c.q g) {
    selectedDiagram = null;

    if (g != null) {
      MutableRuntime runtime = (MutableRuntime)g.a(MutableRuntime.class);
      if (runtime != null)
        runtime.if__3(this);
    }

    super.do__2(g);
  }

  /**
   * @see com.miretra.foundation.layering.d#editPerformed(n)
   */
  public void editPerformed(n ce) {
    // The comparison is by identity: only an edit whose for_() is the very object returned by the
    // diagram's goto_() triggers navigated.
    if (selectedDiagram != null
        && selectedDiagram.goto_() == ce.for_()) {
      super.navigated(selectedDiagram);
    }
  }

}
