/*
 * Declares a single callback that receives an entity node together with the footprint to bring up
 * to date.
 */
package com.miretra.foundation.hiView;

/**
 * Brings the footprint of an entity up to date.
 */
public interface FootprintUpdater {

	void update(EntityNode entity, Footprint footprint);
}
