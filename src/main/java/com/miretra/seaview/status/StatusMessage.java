/*
 * A fixed pair of status text and help key, both set once in the constructor and never checked for
 * null.
 */
package com.miretra.seaview.status;

/**
 * A message shown in the status bar, with the help key of the topic that explains it.
 */
public class StatusMessage {

	private final String text;

	private final String helpKey;

	public StatusMessage(String text, String helpKey) {
		this.text = text;
		this.helpKey = helpKey;
	}

	public String getText() {
		return text;
	}

	public String getHelpKey() {
		return helpKey;
	}
}
