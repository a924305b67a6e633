/*
 * Static factories that turn codemap gestures into restructuring objects: deletes and moves both
 * become RestructuringAction instances told apart by the DELETE or MOVE kind, annotations become
 * AnnotationAction and batches TaskBatch.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.Collections;
import java.util.List;

/**
 * Makes the move, delete and annotate actions of the codemap, and task batches.
 */
public final class RestructuringFactory {

	private RestructuringFactory() {
	}

	public static AnnotationAction createAnnotation(ViewNode node, String text) {
		return new AnnotationAction(node, text);
	}

	public static RestructuringTask createDelete(List nodes) {
		return new RestructuringAction(RestructuringAction.DELETE, nodes, null);
	}

	public static RestructuringAction createMove(ViewNode node, ViewNode target) {
		// A single node is wrapped in a one-element immutable list, so it takes the same path as
		// createGroupMove.
		return new RestructuringAction(RestructuringAction.MOVE, Collections.singletonList(node), target);
	}

	public static RestructuringAction createGroupMove(List nodes, ViewNode target) {
		return new RestructuringAction(RestructuringAction.MOVE, nodes, target);
	}

	public static TaskBatch createBatch(String name) {
		return new TaskBatch(name);
	}
}
