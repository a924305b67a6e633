/*
 * ProgressTask counting a fixed total of units within the given Task, e.g. a total of 10 for ten
 * files.
 */
package com.miretra.util.task;

import com.miretra.util.progress.ProgressTask;

/**
 * A counted part of a task, e.g. the files it downloads.
 */
public class TaskProgress extends ProgressTask {

	public TaskProgress(Task task, String name, int total) {
		super(task, name, total);
	}
}
