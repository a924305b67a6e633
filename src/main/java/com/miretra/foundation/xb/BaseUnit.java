/*
 * Adds to the element base only an abstract marked flag that each kind of code unit must supply.
 */
package com.miretra.foundation.xb;

/**
 * A unit of code in a model graph (a type or a member). A marked unit is one the build flagged;
 * marked and hidden units get no dependencies.
 */
public abstract class BaseUnit extends AbstractElement {

	public abstract boolean isMarked();
}
