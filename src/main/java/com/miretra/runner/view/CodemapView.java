/*
 * A composition view that differs only in reporting the name Codemap.
 */
package com.miretra.runner.view;

public class CodemapView extends CompositionView {
   @Override
   public String getName() {
      return "Codemap";
   }
}
