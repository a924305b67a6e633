/*
 * A JProgressBar that follows progress notifications: indeterminate tasks switch it into
 * indeterminate mode, and determinate tasks get a fresh model running from zero to the task's
 * maximum, whose value tracks the task.
 */
package com.miretra.widgets.busy;

import com.miretra.util.progress.DeterminateTask;
import com.miretra.util.progress.IndeterminateTask;
import com.miretra.util.progress.ProgressListener;
import com.miretra.widgets.SwingThreading;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JProgressBar;

public class TaskProgressBar extends JProgressBar implements ProgressListener {

	public TaskProgressBar() {

		super.setIndeterminate(false);

	}

	/**
	 * Unlike the determinate methods, this does not hand off to the event thread, so callers such
	 * as ProgressController invoke it from there.
	 */
	public void indeterminateStarted(IndeterminateTask task) {

		super.setIndeterminate(true);

	}

	public void indeterminateStopped(IndeterminateTask task) {

		super.setIndeterminate(false);

	}

	public void determinateStarted(final DeterminateTask task) {

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {

				DefaultBoundedRangeModel model = new DefaultBoundedRangeModel();
				model.setMinimum(0);
				model.setValue(0);
				model.setMaximum(task.getMaximum());

				setModel(model);

			}

		});

	}

	public void progressChanged(final DeterminateTask task) {

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {

				setValue(task.getValue());

			}

		});

	}

	public void determinateStopped(DeterminateTask task) {
	}

}
