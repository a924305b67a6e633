package com.miretra.seaview.browser;

/**
 * Something the views of a region can navigate to (e.g. a diagram with the items picked in it):
 * the region tells its views of it.
 */
public interface Navigable {
}
