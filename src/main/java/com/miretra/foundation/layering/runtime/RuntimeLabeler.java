/*
 * A LayeringRuntime whose name separator comes from the settings' naming, falling back to '.' when
 * either the settings or their naming is null.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayoutSettings;

/**
 * The editable layering system of a project, made for a model's layout settings: its items are
 * named with the separator of the model's naming ('.' when the model names none).
 */
public class RuntimeLabeler extends LayeringRuntime {

	public RuntimeLabeler(LayoutSettings settings) {
		super(settings != null && settings.getNaming() != null ? settings.getNaming().getSeparator() : '.', false);
	}

}
