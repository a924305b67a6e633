package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.ViewElement;

/**
 * Listener for display items. Classes that wish to be notified of
 * changes to the contents of a display item should implement this interface.
 *
 */
public interface ItemListener {

  /**
   * Notification of an added group.
   *
   * @param group the group added to the model.
   */
  public void onAdded(DisplayItem group);


  /**
   * Notification of a removed group.
   *
   * @param group the group removed from the model.
   */
  public void onRemoved (DisplayItem group);


  /**
   * Notification of an insert into an element group.
   *
   * @param group the group to which the element has been added
   * @param el the element that was added to the group.
   * @param index the position at which the insert took place
   */
  public void onInsert(DisplayItem group, ViewElement el, int index);


  /**
   * Notification of changes in an element group.
   *
   * @param group the group that changed.
   */
  public void onChange (DisplayItem group);
}
