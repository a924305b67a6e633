package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.seaview.browser.RegionView;

/**
 * An interface for classes that can be notified of changes to a
 * browser's view.
 */
public interface ViewUpdater {

  /**
   * Called when an add request has been registered.
   */
  void onAdd(ImageRequest req);


  /**
   * Called when something has been added to a region.
   */
  void onAddTo(ImageRequest req, RegionView r);


  /**
   * Called when something has been removed from a region.
   */
  void onRemoveFrom(ImageRequest req, RegionView r);


  /**
   * Called when something has been removed.
   */
  void onRemove(ImageRequest req);


  /**
   * Called when something has been updated.
   */
  void onUpdate(ImageRequest req);
  
  
}
