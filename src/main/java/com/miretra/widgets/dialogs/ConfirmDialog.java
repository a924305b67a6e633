/*
 * Wraps JOptionPane confirmations under a settable title and a fixed owner. confirm gives a plain
 * yes or no as a boolean. ask adds a "Do not ask again" checkbox and packs both the answer and the
 * checkbox into one int of bit flags.
 */
package com.miretra.widgets.dialogs;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Asks the user to confirm a step with a yes/no question.
 */
public class ConfirmDialog {

	private String title;

	private final Component owner;

	public ConfirmDialog() {
		this("Confirm", null);
	}

	public ConfirmDialog(String title, Component owner) {
		this.title = title;
		this.owner = owner;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** True when the user answers yes. */
	public boolean confirm(String question) {
		// Closing the dialog returns CLOSED_OPTION, which counts as no.
		return JOptionPane.showConfirmDialog(owner, question, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/** The answer of {@link #ask(String)} when the user confirms. */
	public static final int CONFIRMED = 1;

	/** The answer of {@link #ask(String)} when the user cancels. */
	public static final int CANCELLED = 2;

	/** Added to the answer of {@link #ask(String)} when the user asks not to be asked again. */
	public static final int DO_NOT_ASK_AGAIN = 64;

	/**
	 * Asks the question with OK/Cancel and a "do not ask again" box. Returns {@link #CONFIRMED} or
	 * {@link #CANCELLED} (closing the dialog cancels), plus {@link #DO_NOT_ASK_AGAIN} when the box is
	 * ticked.
	 */
	public int ask(String question) {
		JCheckBox again = new JCheckBox("Do not ask again");
		// Passing an array makes JOptionPane show the question and the checkbox one under the
		// other.
		int r = JOptionPane.showConfirmDialog(owner, new Object[] { question, again }, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		int answer = r == JOptionPane.OK_OPTION ? CONFIRMED : CANCELLED;
		// The flag is ORed in whatever the answer, so callers test it with a bit mask. Example: OK
		// with the box ticked gives 65, and cancel with it ticked gives 66.
		return again.isSelected() ? answer | DO_NOT_ASK_AGAIN : answer;
	}

}
