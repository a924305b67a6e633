/*
 * Implements the node-set operations as no-ops. Lookups and the view return null, contains and
 * add2 report false, and remove does nothing. Merge hands back its first argument unchanged, while
 * intersect returns null.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.interaces.NodeSetOps;

/**
 * NullNavigationListener provides an implementation of NodeSetOps that does nothing.
 *
 */
public class NullNavigationListener implements NodeSetOps {

  @Override
  public BrowserEvent resolve(HiViewContext context, BrowserView view) {
    return null;
  }

  @Override
  public boolean contains(BrowserEvent item) {
    return false;
  }

  @Override
  public void remove(BrowserEvent item) {
  }

  @Override
  public BrowserEvent merge(BrowserEvent item, BrowserEvent list) {
    
    return item;
  }

  @Override
  public BrowserEvent intersect(BrowserEvent item, BrowserEvent list) {
    return null;
  }

  @Override
  public boolean add2(BrowserEvent item) {
    return false;
  }

  @Override
  public BrowserView getView() {
    return null;
  }

}
