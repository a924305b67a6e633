package com.miretra.foundation.restructuring.history;

/**
 * Follows a history while it is applied, capturing the view's layout as a PlacementSource does.
 */
public interface HistoryListener extends PlacementSource {
}
