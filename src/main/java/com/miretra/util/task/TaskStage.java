/*
 * ProgressStep naming one stage of the given Task.
 */
package com.miretra.util.task;

/**
 * A named stage of a task.
 */
public class TaskStage extends com.miretra.util.progress.ProgressStep {

	public TaskStage(Task task, String name) {
		super(task, name);
	}
}
