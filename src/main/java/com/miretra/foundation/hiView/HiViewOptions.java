/*
 * Supplies the parsed name-transformation rules a view is built with.
 */
package com.miretra.foundation.hiView;

import java.util.List;

/**
 * Options for building a view: the name transformations to apply (parsed rules).
 */
public interface HiViewOptions {

	List getTransformations();
}
