package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XBDicer;

/**
 * A component of a model context that slices the model (see {@link XBDicer}).
 */
public interface HiViewComponent extends XBDicer {
}
