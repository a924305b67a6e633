/*
 * An event that carries a freshly computed RuntimeLayering together with the LayeringModel it was
 * computed for. It changes nothing itself, refuses only a missing runtime, and reports itself as
 * not structural.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Tells the listeners of a set of diagrams that the runtime layering of one diagram was worked out
 * again (its cells and violations); the diagram itself is unchanged.
 */
public class RuntimeDiagramEvent extends LayeringEvent {

	private final RuntimeLayering runtime;
	private final LayeringModel diagram;

	public RuntimeDiagramEvent(RuntimeLayering runtime, LayeringModel diagram) {
		this.runtime = runtime;
		this.diagram = diagram;
	}

	@Override
	public String validate() {
		// A null runtime is the only case refused; a null diagram still passes validation.
		return runtime == null ? "No runtime layering" : null;
	}

	/** Nothing to change: the runtime was already worked out; applying the event passes it on. */
	@Override
	public String execute() {
		return validate();
	}

	public RuntimeLayering getRuntime() {
		return runtime;
	}

	@Override
	public LayeringModel getModel() {
		return diagram;
	}

	@Override
	public boolean isStructural() {
		// False because only the computed runtime is new; the diagram's rows and cells are
		// untouched.
		return false;
	}
}
