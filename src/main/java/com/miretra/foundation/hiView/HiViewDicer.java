package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XBDicer;

/**
 * Slices a view into a graph at one level (packages, classes...), as an {@link XBDicer} does.
 */
public interface HiViewDicer extends XBDicer {
}
