package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.BrowserView;

/**
 * Set operations over browser events; merge and intersect both take the event to combine plus the
 * current selection.
 */
public interface NodeSetOps {
  /**
   * Should merge the supplied BrowserEvent into this event
   * 
   * @param event
   * @return the merged node set
   */
  
  public BrowserEvent merge(BrowserEvent event, BrowserEvent selected);

  /**
   * Should return the intersection of this event and the supplied one
   * 
   * @param event
   * @return the intersection node set
   */
  public BrowserEvent intersect(BrowserEvent event, BrowserEvent selected);

  /**
   * Builds an event for the given hierarchy context and view.
   */
  public BrowserEvent resolve(HiViewContext hvc, BrowserView v);

  public boolean contains(BrowserEvent nextEvent);

  public void remove(BrowserEvent select);
  
  public boolean add2(BrowserEvent select);
  
  public BrowserView getView();
    
}
