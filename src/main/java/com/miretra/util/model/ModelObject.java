package com.miretra.util.model;

/**
 * An object of the model with its own measures.
 */
public interface ModelObject {
}
