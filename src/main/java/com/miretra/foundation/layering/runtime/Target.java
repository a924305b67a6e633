package com.miretra.foundation.layering.runtime;

/**
 * Something a runtime label can point at.
 */
public interface Target {
}
