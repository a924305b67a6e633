package com.miretra.foundation.data.model;

/**
 * Loads the model data a layering system is checked against.
 */
public interface ModelLoader {
}
