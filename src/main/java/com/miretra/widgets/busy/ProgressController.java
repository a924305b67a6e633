/*
 * Collects start, end and progress notifications from tasks and mirrors them onto optional Swing
 * readouts: a message label, a TaskProgressBar, a cancel button and a glass-pane overlay built
 * from a window. The constructor registers the instance as its own task and progress listener. The
 * running-task list and the current task are updated on the calling thread, and each widget change
 * is handed to the event thread. The overlay stays busy until no task is running, and the cancel
 * button acts on the most recently started task still running.
 */
package com.miretra.widgets.busy;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.progress.DeterminateTask;
import com.miretra.util.progress.IndeterminateTask;
import com.miretra.util.progress.ProgressListener;
import com.miretra.util.progress.Task;
import com.miretra.util.progress.TaskMonitor;
import com.miretra.util.progress.TaskStateListener;
import com.miretra.widgets.SwingThreading;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.RootPaneContainer;

/**
 *         <p>
 *         This class provides the central point for managing the display of
 *         progress from all concurrent tasks. The point is to make it easy
 *         to hook the GUI readouts up to a single set of progress displays.
 * 
 */

public class ProgressController extends TaskMonitor implements TaskStateListener, ProgressListener, ActionListener {

	private JLabel messageLabel = null;

	private TaskProgressBar progressBar = null;

	private AbstractButton cancelButton = null;

	private BusyGlassPane overlay = null;

	/**
	 * Shared between worker threads and the event thread; compound updates lock the list itself so
	 * the current task is picked from a consistent list.
	 */
	private List<Task> runningTasks = Collections.synchronizedList(new ArrayList<Task>());
	/**
	 * Started progress tasks in start order; only touched inside event-thread runnables, so it
	 * takes no lock.
	 */
	private List<IndeterminateTask> activeTasks = new ArrayList<IndeterminateTask>();

	/** The task the cancel button acts on: the last one started that is still running. */
	private volatile Task currentTask = null;

	public ProgressController() {

		super(true);

		addTaskListener(this);
		addProgressListener(this);

	}

	public void setMessageLabel(JLabel label) {

		this.messageLabel = label;

	}

	public void setProgressBar(TaskProgressBar progressBar) {

		this.progressBar = progressBar;

	}

	public BusyGlassPane getOverlay() {

		return overlay;

	}

	public void setCancelButton(AbstractButton cancelButton) {

		if (this.cancelButton != null) {

			this.cancelButton.removeActionListener(this);

		}

		this.cancelButton = cancelButton;

		if (this.cancelButton != null) {

			cancelButton.addActionListener(this);

		}

		refreshOverlay();

	}

	public void setContainer(RootPaneContainer container) {

		// A new BusyGlassPane replaces the container's glass pane, and a null container drops the
		// overlay so later tasks no longer block input.
		overlay = container == null ? null : new BusyGlassPane(container);

		refreshOverlay();

	}

	private void refreshOverlay() {

		if (overlay != null && cancelButton != null) {

			// Keeps the cancel button clickable while the overlay blocks the rest of the window.
			// Both setters end here, so setContainer and setCancelButton can be called in either
			// order.
			overlay.addUnblockedComponent(cancelButton);

		}

	}

	public void actionPerformed(ActionEvent e) {

		if (currentTask != null && currentTask.getMonitor() != null) {

			currentTask.getMonitor().cancel();

		}

	}

	/******************************************************
	 * Base task notifications:
	 ******************************************************/

	public void taskStarted(final Task task) {

		synchronized (runningTasks) {
			runningTasks.add(task);
			currentTask = task;
		}

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {

				if (overlay != null) {

					overlay.setBusy(true);

				}

				if (progressBar != null) {

					// A fresh default model puts the bar back to zero, clearing the previous
					// task's progress.
					progressBar.setModel(new DefaultBoundedRangeModel());

				}

				if (messageLabel != null) {

					messageLabel.setText("");

				}

				if (cancelButton != null) {

					cancelButton.setEnabled(task.isCancellable());

				}

			}

		});

	}

	public void taskEnded(final Task task, final boolean success) {

		synchronized (runningTasks) {
			runningTasks.remove(task);
			// Falls back to the newest task still running. For example, if A then B started and B
			// ends, the cancel button now targets A.
			currentTask = runningTasks.isEmpty() ? null : runningTasks.get(runningTasks.size() - 1);
		}

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {

				if (cancelButton != null) {

					if (currentTask != null) {

						cancelButton.setEnabled(currentTask.isCancellable());

					} else {

						cancelButton.setEnabled(false);

					}

				}

				// The list size is read when this runnable runs, so a task started in the meantime
				// keeps the overlay busy.
				if (overlay != null && runningTasks.size() == 0) {

					overlay.setBusy(false);

				}

				if (messageLabel != null) {

					if (!success) {

						// Builds text such as "Export was cancelled" or "Export failed" from the
						// task name. It is always logged but shown only when no other task is
						// running.
						StringBuffer feedback = new StringBuffer(task.getName());

						if (task.isCancelled()) {

							feedback.append(" was cancelled");

						} else {

							feedback.append(" failed");

						}

						HeadwayLogger.warning(feedback.toString());

						if (runningTasks.size() == 0) {

							messageLabel.setText(feedback.toString());

						}

					} else {

						if (runningTasks.size() == 0) {
							if (task.getCompletionMessage() != null && task.getCompletionMessage().length() != 0) {

								messageLabel.setText(task.getCompletionMessage());

							} else {

								messageLabel.setText(" ");

							}
						}

					}

				}

			}

		});

	}

	/******************************************************
	 * Indeterminate tasks:
	 ******************************************************/

	public void indeterminateStarted(final IndeterminateTask task) {

		SwingThreading.runOnEventThread(new Runnable() {
			public void run() {
				updateActiveTasks(task, true);

				if (progressBar != null) {

					progressBar.indeterminateStarted(task);

				}

			}

		});

	}

	public void indeterminateStopped(final IndeterminateTask task) {

		SwingThreading.runOnEventThread(new Runnable() {
			public void run() {
				updateActiveTasks(task, false);

				if (progressBar != null) {

					progressBar.indeterminateStopped(task);

				}

			}

		});

	}

	/******************************************************
	 * Determinate tasks:
	 ******************************************************/

	public void determinateStarted(final DeterminateTask task) {

		SwingThreading.runOnEventThread(new Runnable() {
			public void run() {
				updateActiveTasks(task, true);

				if (progressBar != null) {

					progressBar.determinateStarted(task);

				}

			}

		});

	}

	public void progressChanged(final DeterminateTask task) {

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {

				if (progressBar != null) {

					progressBar.progressChanged(task);

				}

			}

		});

	}

	public void determinateStopped(final DeterminateTask task) {

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {
				updateActiveTasks(task, false);

				if (progressBar != null) {

					progressBar.determinateStopped(task);

				}

			}

		});

	}

	private void updateActiveTasks(IndeterminateTask task, boolean active) {
		if (active) {
			activeTasks.add(task);
		} else {
			activeTasks.remove(task);
		}
		// The label shows the newest active task's description followed by "...". For example,
		// with A then B active, stopping B shows A's text again, while stopping the last one
		// leaves the old text in place.
		if (activeTasks.size() > 0 && messageLabel != null) {
			messageLabel.setText(activeTasks.get(activeTasks.size() - 1)
					.getDescription() + "...");
		}
	}

}
