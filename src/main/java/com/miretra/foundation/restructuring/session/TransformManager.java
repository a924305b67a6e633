/*
 * Ties one ModelTransform to a restructuring session. The manager counts as active exactly while
 * the session has an edit set, and the same transform object is handed out for the manager's whole
 * life.
 */
package com.miretra.foundation.restructuring.session;

import com.miretra.foundation.restructuring.engine.ModelTransform;

/**
 * The transform of a restructuring session: in use while the session has a current action list
 * to replay on the views it builds. The metrics taken before and after the replay are kept on one
 * transform.
 */
public class TransformManager {

	private final RestructuringSession session;
	private final ModelTransform transform = new ModelTransform();

	public TransformManager(RestructuringSession session) {
		this.session = session;
	}

	public boolean isActive() {
		return session.getEditSet() != null;
	}

	public ModelTransform getTransform() {
		return transform;
	}
}
