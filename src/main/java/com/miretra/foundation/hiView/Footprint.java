/*
 * A mutable holder of two dependency counts tied to one entity.
 */
package com.miretra.foundation.hiView;

/**
 * The footprint of an entity: how many dependencies leave it and how many reach it, as last
 * brought up to date by a {@link FootprintUpdater}.
 */
public class Footprint {

	private final EntityNode entity;
	/**
	 * Both counts stay 0 until set is called.
	 */
	private int outgoing;
	private int incoming;

	public Footprint(EntityNode entity) {
		this.entity = entity;
	}

	public EntityNode getEntity() {
		return entity;
	}

	public int getOutgoing() {
		return outgoing;
	}

	public int getIncoming() {
		return incoming;
	}

	/**
	 * Replaces both counts in one call.
	 */
	public void set(int outgoing, int incoming) {
		this.outgoing = outgoing;
		this.incoming = incoming;
	}
}
