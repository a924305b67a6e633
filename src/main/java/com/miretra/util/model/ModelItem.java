package com.miretra.util.model;

/**
 * An item of a model that dependencies lead from or to.
 */
public interface ModelItem {
}
