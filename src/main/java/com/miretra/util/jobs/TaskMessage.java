/*
 * Immutable; equality is identity, and toString gives only the text, so a list of messages
 * displays as their texts.
 */
package com.miretra.util.jobs;

/**
 * A message a job posts about its work.
 */
public class TaskMessage {

	private final Job source;
	private final String text;

	public TaskMessage(Job source, String text) {
		this.source = source;
		this.text = text;
	}

	public Job getSource() {
		return source;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
