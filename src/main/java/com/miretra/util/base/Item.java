package com.miretra.util.base;

/**
 * An item of a model that can be described in text.
 */
public interface Item {
}
