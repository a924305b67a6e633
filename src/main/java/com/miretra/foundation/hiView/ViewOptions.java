package com.miretra.foundation.hiView;

/**
 * Options for building the views of a levelized structure.
 */
public interface ViewOptions extends HiViewOptions {
}
