package com.miretra.foundation.hiView;

/**
 * A frame of a displayed model that model visitors visit.
 */
public interface ViewFrame {
}
