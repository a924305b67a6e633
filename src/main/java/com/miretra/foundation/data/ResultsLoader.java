package com.miretra.foundation.data;

/**
 * Loads the configuration and the stored results (layouts, item lists) that belong to a view.
 */
public interface ResultsLoader {
}
