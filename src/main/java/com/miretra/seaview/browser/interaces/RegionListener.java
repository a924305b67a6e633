package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.Region;
import com.miretra.seaview.RegionType;
import com.miretra.widgets.theme.Theme;

/**
 * A listener to watch for changes to regions.
 */
public interface RegionListener {

  /**
   * Called when a region is opened.
   */
  public void onOpen(Region r);


  /**
   * Called when a region is closed.
   */
  public void onClose(Region r);


  /**
   * Called when a region is cloned
   */
   public void onOpenWith(Region r, RegionType type);


  /**
   * Called when a region gains focus
   */
  public void onFocus(Region r);


  /**
   * Called when a region has been hidden.
   */
  public void onHide(Region r);


  /**
   * Called when a region has been unhidden.
   */
  public void onShow(Region w);


  /**
   * Called when a region is resized.
   */
  public void onResize(Region w);


  /**
   * Called when a theme is changed.
   */
  public void onThemeChange(Theme palette);   
}
