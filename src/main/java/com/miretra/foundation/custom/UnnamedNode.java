package com.miretra.foundation.custom;

/**
 * A node that has no name of its own to show.
 */
public interface UnnamedNode {
}
