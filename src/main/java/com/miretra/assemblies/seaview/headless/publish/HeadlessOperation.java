/*
 * Ties cleanup to reset. The base clears the arguments first, then the subclass's execute() drops
 * its own state, so after a reset the task holds nothing from the last run.
 */
package com.miretra.assemblies.seaview.headless.publish;

/**
 * Base of the publish tasks that compare or publish a local project. They run as every task does
 * (execute with the configuration: setup, then publish); their execute() hook drops what the
 * last run held, and is called when the task is reset.
 */
public abstract class HeadlessOperation extends AbstractTask {

	public HeadlessOperation(String key) {
		super(key);
	}

	/**
	 * Drops the models, views and reports held from the last run.
	 */
	public abstract void execute();

	@Override
	public void reset() {
		super.reset();
		execute();
	}
}
