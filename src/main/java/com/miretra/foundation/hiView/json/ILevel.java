/*
 * Marker with no methods, implemented by the node and level classes.
 */
package com.miretra.foundation.hiView.json;

public interface ILevel {
}
