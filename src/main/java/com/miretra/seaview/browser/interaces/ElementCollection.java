package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.ViewElement;

import java.util.Collection;

/**
 * An ElementCollection is a group of elements, sharing some common root
 * node.
 */
public interface ElementCollection extends Collection {

  /**
   * Same contract as Collection.isEmpty; the collection is raw, so its elements are untyped.
   */
  @Override
  public boolean isEmpty();

  /**
   * Returns the root element shared by all the elements in this collection.
   */
  public ViewElement getRoot ();
}
