/*
 * Marks HiViewOptions for Java views without adding members.
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.hiView.HiViewOptions;

public interface ViewOptions extends HiViewOptions {
}
