package com.miretra.foundation.hiView;

import java.util.Comparator;

/**
 * An order of model nodes for lists of findings.
 */
public interface NodeOrder extends Comparator<HiViewObject> {
}
