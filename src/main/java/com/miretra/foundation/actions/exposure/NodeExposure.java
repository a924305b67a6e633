/*
 * Holds the six arguments of one exposure and passes them unchanged to ExposeOperation.expose each
 * time apply runs. The call can therefore be set up in one place and run at any later point.
 * Nothing changes between calls: every field is final, and apply reads them in the same order that
 * expose takes them.
 */
package com.miretra.foundation.actions.exposure;

import com.miretra.foundation.editor.operations.ExposeOperation;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.Collection;

/**
 * Exposes a node of a structure (see {@link ExposeOperation}) and logs it; a node exposed for
 * itself, not as a dependent of another, goes into the exposure log.
 */
public class NodeExposure {

	private final HiViewObject node;
	private final HiViewObject structure;
	private final boolean expandPartitions;
	private final boolean expandTarget;
	private final Collection<HiViewObject> log;
	private final boolean dependent;

	public NodeExposure(HiViewObject node, HiViewObject structure, boolean expandPartitions, boolean expandTarget,
			Collection<HiViewObject> log, boolean dependent) {
		this.node = node;
		this.structure = structure;
		this.expandPartitions = expandPartitions;
		this.expandTarget = expandTarget;
		this.log = log;
		this.dependent = dependent;
	}

	public void apply() {
		ExposeOperation.expose(this.node, this.structure, this.expandPartitions, this.expandTarget, this.log, this.dependent);
	}
}
