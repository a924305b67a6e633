package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.PseudoNode;

/**
  *  A table column which displays a value derived from an HVO in a table.
  */
abstract public class HiViewColumn extends ColumnSpec {

  public Object computeValue(Object srcObject) {

    // for the case of a treetable, we need to be able to also handle
    // the pseudo-nodes inside a container.
    if (srcObject instanceof PseudoNode) 
      return valueOf((PseudoNode)srcObject);

    HiViewObject hvo = hiViewOf(srcObject);
    // Objects that don't resolve to a displayable node are shown as they are, not blank.
    return hvo==null? srcObject : valueOf(hvo);
  }

  abstract public Object valueOf(HiViewObject hvo);

  /**
   * Pseudo-nodes yield null unless a subclass overrides this.
   */
  public Object valueOf(PseudoNode pseudo) { return null; }

  public HiViewObject hiViewOf(Object srcObject) {

    HiViewObject hvo = HiViewResolver.resolve(srcObject);

    // A non-displayable node is treated the same as one that could not be resolved.
    if (hvo!=null && hvo.isDisplayable())
      return hvo;

    return null;
  }

} // HiViewColumn
