/*
 * Anything that can hand back the model node it refers to.
 */
package com.miretra.foundation.hiView.refs;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Something that refers to a model node (a composition choice).
 */
public interface HiViewRef {

	HiViewObject getHiViewObject();
}
