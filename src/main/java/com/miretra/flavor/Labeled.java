/*
 * Lets an object supply a display label through getLabel.
 */
package com.miretra.flavor;

public interface Labeled {
   String getLabel();
}
