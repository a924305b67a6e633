/*
 * A CompoundOperation with a name, whose tasks are the operations added to it; each addRealise
 * call queues one MoveRestructuring.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.List;

/**
 * A named batch of restructuring tasks applied together, such as realising several groups as
 * folders.
 */
public class TaskBatch extends CompoundOperation {

	public TaskBatch(String name) {
		super(name);
	}

	public List getTasks() {
		return getOperations();
	}

	/** Adds a task that makes a folder called name under parent and moves the nodes into it. */
	public void addRealise(String name, ViewNode parent, List nodes) {
		add(new MoveRestructuring(nodes, parent, name));
	}
}
