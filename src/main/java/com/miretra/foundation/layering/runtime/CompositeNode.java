/*
 * A row whose children are runtime elements, with totals summed over them: item counts, weights
 * and collected child items. getNodeCount caches the row's count in cachedCount. resetCache clears
 * that cache and has each child invalidate its own, so both stay consistent after the children
 * change.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Row;
import com.miretra.foundation.layering.XmlExportable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of runtime elements.
 *
 * <ul>
 * <li>The node count is cached, so resetCache() must be called after the
 * children change.</li>
 * </ul>
 */

public class CompositeNode extends Row implements XmlExportable {

  protected CompositeNode(Grid host) {
    super(host);
  }

  @Override
  public final int getNodeCount() {
    // A value of -1 marks the cache as empty. The first call computes the count through Row, and
    // later calls reuse it until resetCache runs.
    if (cachedCount == -1)
      cachedCount = super.getNodeCount();

    return cachedCount;
  }

  public final RuntimeElement getChild(int i) {
    // Every child must be a RuntimeElement or the cast throws; the totals below rely on this.
    return (RuntimeElement) getChildAt(i);
  }

  public final int countItems() {
    int res = 0;
    for (int i = 0; i < children.size(); i++)
      res += getChild(i).countItems();

    return res;
  }

  public final int getTotalWeight() {
    int res = 0;
    for (int i = 0; i < children.size(); i++)
      res += getChild(i).getElementWeight();

    return res;
  }

  /**
   * Flattens each child's collected items into one new list in child order. An empty row gives an
   * empty list.
   */
  public final List collectChildItems() {
    List res = new ArrayList();
    for (int i = 0; i < children.size(); i++)
      res.addAll(getChild(i).collectChildItems());
    return res;
  }

  void resetCache() {
    cachedCount = -1;
    for (int i = 0; i < children.size(); i++)
      getChild(i).invalidateCache();
  }

  private int cachedCount = -1;

}
