package com.miretra.foundation.layout;

/**
 * The stored layout settings of a model (diagram positions, expansions) that a view is built with.
 */
public interface ModelLayoutSettings {
}
