/*
 * Base of the edits applied straight to a runtime diagram. It keeps the diagram, exposes it as the
 * layering edited, reports that no model records the change, and allows applying only while the
 * diagram exists and is not locked.
 */
package com.miretra.foundation.layering.edits;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;
import com.miretra.foundation.layering.runtime.RuntimeLayering;

/**
 * An edit of a diagram as a view shows it (a runtime layering, a copy of a design diagram): it is
 * applied to the layering directly, with no design model recording it.
 */
abstract class RuntimeEdit extends LayeringEdit {

	protected final RuntimeDiagram diagram;

	RuntimeEdit(RuntimeDiagram diagram) {
		this.diagram = diagram;
	}

	/** The runtime layering edited: every runtime diagram is one. */
	protected RuntimeLayering getLayering() {
		return (RuntimeLayering) diagram;
	}

	@Override
	public LayeringModel getDiagram() {
		return getLayering();
	}

	@Override
	public boolean hasModel() {
		return false;
	}

	/** None: a runtime layering is no design model, and nothing records the edit. */
	@Override
	public Model getModel() {
		return null;
	}

	@Override
	public String validate() {
		// The null check runs first, so the locked check below never reads a null diagram;
		// subclasses call this before their own checks.
		if (diagram == null) return "No diagram is shown";
		if (diagram.isLocked()) return "The diagram " + diagram.getName() + " is locked";
		return null;
	}

	@Override
	public boolean canApply() {
		// Applying rests on validation alone, so a subclass that adds checks in validate also
		// narrows when the edit can be applied.
		return validate() == null;
	}
}
