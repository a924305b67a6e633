/*
 * Turns raw monitor events into five step and task callbacks. Tasks that are neither ProgressStep
 * nor ProgressTask produce no callback. The ProgressListener start and stop methods are final
 * no-ops, so each start or finish is reported once, through the TaskStateListener path.
 */
package com.miretra.util.progress;

/**
 * Listener to a monitor that hears of its {@link ProgressTask}s starting and finishing and of its
 * {@link ProgressStep}s starting, advancing and finishing. Override the events of interest; the
 * others are ignored.
 */
public abstract class ProgressAdapter implements TaskStateListener, ProgressListener {

	public void onTaskStarted(ProgressTask task) {
		// not of interest by default
	}

	public void onTaskFinished(ProgressTask task) {
		// not of interest by default
	}

	public void onStepStarted(ProgressStep step) {
		// not of interest by default
	}

	public void onStepProgress(ProgressStep step) {
		// not of interest by default
	}

	public void onStepFinished(ProgressStep step) {
		// not of interest by default
	}

	@Override
	public final void taskStarted(Task task) {
		// A task that is a ProgressStep is reported as a step, even if it is also a ProgressTask.
		if (task instanceof ProgressStep)
			onStepStarted((ProgressStep) task);
		else if (task instanceof ProgressTask)
			onTaskStarted((ProgressTask) task);
	}

	@Override
	public final void taskEnded(Task task, boolean success) {
		// The success flag is dropped, so a cancelled finish looks like a normal one.
		if (task instanceof ProgressStep)
			onStepFinished((ProgressStep) task);
		else if (task instanceof ProgressTask)
			onTaskFinished((ProgressTask) task);
	}

	@Override
	public final void progressChanged(DeterminateTask task) {
		// Only steps get progress callbacks; a ProgressTask advancing is not reported.
		if (task instanceof ProgressStep)
			onStepProgress((ProgressStep) task);
	}

	@Override
	public final void indeterminateStarted(IndeterminateTask task) {
		// covered by taskStarted
	}

	@Override
	public final void indeterminateStopped(IndeterminateTask task) {
		// covered by taskEnded
	}

	@Override
	public final void determinateStarted(DeterminateTask task) {
		// covered by taskStarted
	}

	@Override
	public final void determinateStopped(DeterminateTask task) {
		// covered by taskEnded
	}
}
