package com.miretra.foundation.hiView;

/**
 * Options for building a composition view.
 */
public interface BuildOptions {
}
