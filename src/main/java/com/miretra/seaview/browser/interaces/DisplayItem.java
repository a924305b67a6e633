package com.miretra.seaview.browser.interaces;

/**
 * An element group represents a group of elements, with an optional key.
 *
 */
public interface DisplayItem {

  /**
   * Returns the elements of this group.
   */
  public ElementCollection getItems();

  /**
   * Returns the key for this element group.
   *
   * @return the key for this group.
   */
  public String getKey();

  /**
   * Returns a string suitable for display to the end-user.
   *
   * @return a string representing what the element in this group actually
   *   is (e.g., Java package, Java class, etc.).
   */
  public String getTitle();
}
