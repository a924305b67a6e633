package com.miretra.foundation.hiView;

/**
 * Anything with a key; every model node ({@link HiViewObject}) is one.
 */
public interface INode {

	Object getKey();
}
