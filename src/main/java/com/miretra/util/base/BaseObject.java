package com.miretra.util.base;

/**
 * A model object that other objects can own or point to.
 */
public interface BaseObject {
}
