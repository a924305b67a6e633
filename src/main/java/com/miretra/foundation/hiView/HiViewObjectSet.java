package com.miretra.foundation.hiView;

/**
 * A set of model nodes, in the order added; the one body is {@link HiViewSet}.
 */
public class HiViewObjectSet extends HiViewSet {
}
