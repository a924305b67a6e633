/*
 * Mirrors the current job on attached labels, progress indicators and stop buttons, and passes
 * start and finish on to progress listeners. Widget updates are queued onto the event thread with
 * invokeLater, so the job callbacks can come from any thread. The lists are copy-on-write, and the
 * current job is volatile so the button reads the latest one.
 */
package com.miretra.widgets.progress;

import com.miretra.util.jobs.JobListener;
import com.miretra.util.jobs.ProgressListener;
import com.miretra.util.progress.ProgressJob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the jobs a job runner runs: the name of the running job on a label, a busy indicator, and
 * a stop button enabled while the job can be cancelled, which cancels it. Progress listeners hear
 * when each job starts and finishes.
 */
public class JobMonitor implements JobListener {

	private final List<JLabel> labels = new CopyOnWriteArrayList<JLabel>();

	private final List<ProgressIndicator> indicators = new CopyOnWriteArrayList<ProgressIndicator>();

	private final List<AbstractButton> buttons = new CopyOnWriteArrayList<AbstractButton>();

	private final List<ProgressListener> listeners = new CopyOnWriteArrayList<ProgressListener>();

	private volatile ProgressJob current;

	public void attachLabel(JLabel label) {
		labels.add(label);
	}

	public void attachIndicator(ProgressIndicator indicator) {
		indicators.add(indicator);
	}

	/** The button cancels the running job; it is enabled only while a cancellable job runs. */
	public void attachButton(AbstractButton button) {
		buttons.add(button);
		// The button starts disabled, and only a start of a cancellable job enables it.
		button.setEnabled(false);
		button.addActionListener(e -> {
			// The job is read once into a local, so a finish between the check and the cancel
			// cannot make it null midway.
			ProgressJob job = current;
			if (job != null && job.isCancellable())
				job.cancel();
		});
	}

	public void addProgressListener(ProgressListener l) {
		listeners.add(l);
	}

	@Override
	public void onJobStarted(ProgressJob job) {
		current = job;
		show(job.getName(), true, job.isCancellable());
		// Listeners are called after the widget update is only queued, so they may run before the
		// labels change.
		for (ProgressListener l : listeners)
			l.jobStarting(job);
	}

	@Override
	public void onJobFinished(ProgressJob job, boolean succeeded) {
		// current is cleared only if it is still this job, so a late finish does not clear a newer
		// job that has already started.
		if (current == job)
			current = null;
		// A single space rather than empty text keeps the labels from collapsing to no height.
		show(" ", false, false);
		for (ProgressListener l : listeners)
			l.jobFinished(job, job.isCancelled());
	}

	private void show(final String text, final boolean busy, final boolean stoppable) {
		SwingUtilities.invokeLater(() -> {
			for (JLabel l : labels)
				l.setText(text);
			for (ProgressIndicator i : indicators)
				i.setBusy(busy);
			for (AbstractButton b : buttons)
				b.setEnabled(stoppable);
		});
	}
}
