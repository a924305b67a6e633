/*
 * Adapts HeadlessOperation to the parameter-based operations of a configuration file. execute
 * stores the context, which getParameter needs, and then hands over to the base. The final
 * overrides route the base's description, feature and cleanup hooks to getTitle, getBuildName and
 * resetReferences, so subclasses only implement those.
 */
package com.miretra.assemblies.seaview.headless;

import java.util.HashMap;

/**
 * One step of a headless run: an operation of a given type with its parameters (the arguments of
 * its "operation" element and the shared arguments of the file), executed against a
 * HeadlessContext after the licence feature it names has been checked.
 */
public abstract class Operation extends HeadlessOperation {

	/**
	 * Set for the length of a run; null before execute and after resetReferences.
	 */
	private HeadlessContext context;

	protected Operation(String name) {
		super(name);
	}

	/**
	 * The parameters by name; values are ReportScope (or OperationParameter) entries.
	 */
	public final HashMap getParameters() {
		// This is the same map as getOptions, so entries put here are the options the base class
		// reads.
		return getOptions();
	}

	/**
	 * The value of a parameter, "const(THIS_FILE)" replaced by the configuration file's path; null
	 * when it is not given.
	 */
	public final String getParameter(String name) {
		// Before execute or after reset the context is null, and values are resolved without it.
		return getArgument(name, context);
	}

	public final boolean getBooleanParameter(String name, boolean defaultValue) {
		return getBooleanOption(name, defaultValue);
	}

	/**
	 * Checks the licence feature of the operation (getBuildName) before any work.
	 */
	@Override
	protected void execute(HeadlessContext ctx) throws Exception {
		// Stored before super.execute so getParameter already works during the base class's part
		// of the run.
		this.context = ctx;
		super.execute(ctx);
	}

	/**
	 * Drops what the operation holds once it has run, so its memory can be collected.
	 */
	protected void resetReferences() {
		// Subclasses that override this must call super so the context is cleared too.
		context = null;
	}

	protected abstract String getTitle();

	/**
	 * The licence feature the operation needs, or null.
	 */
	protected abstract String getBuildName();

	@Override
	protected final void clearTasks() {
		// Final so cleanup always goes through resetReferences.
		resetReferences();
	}

	@Override
	protected final String getDescription() {
		return getTitle();
	}

	@Override
	protected final String getFeatureName() {
		return getBuildName();
	}
}
