/*
 * Lets any object hand back the model node it refers to.
 */
package com.miretra.foundation.hiView;

/**
 * Something that refers to a model node.
 */
public interface HiViewRef {

	HiViewObject getHiViewObject();
}
