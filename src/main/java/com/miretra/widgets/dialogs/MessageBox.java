/*
 * Every method opens a modal JOptionPane with the same owner and title, both fixed at
 * construction. The message kinds differ only in the option pane's message type, which picks the
 * icon. The exception form shows the message, the exception's toString and a read-only scrolling
 * area with its stack trace.
 */
package com.miretra.widgets.dialogs;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows messages, warnings, errors and yes/no questions in modal option panes, all under one
 * title and centred on one owner component.
 */
public class MessageBox {

	protected final String title;

	protected final Component owner;

	public MessageBox(String title, Component owner) {
		this.title = title;
		this.owner = owner;
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.PLAIN_MESSAGE);
	}

	public void showInfo(String message) {
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarning(String message) {
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public void showError(String message) {
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/** Same as {@link #showException(String, Throwable)}. */
	public void showError(String message, Exception e) {
		// Subclasses such as ErrorDialog override this form to handle a null exception.
		showException(message, e);
	}

	/** Shows the message with the exception's stack trace in a scrolling area below it. */
	public void showException(String message, Throwable e) {
		StringWriter trace = new StringWriter();
		// The exception must not be null, since its trace is printed before anything else.
		e.printStackTrace(new PrintWriter(trace));
		// Twelve rows by sixty columns keep a long trace from stretching the dialog.
		JTextArea area = new JTextArea(trace.toString(), 12, 60);
		area.setEditable(false);
		JOptionPane.showMessageDialog(owner, new Object[] { message, e.toString(), new JScrollPane(area) }, title,
				JOptionPane.ERROR_MESSAGE);
	}

	/** Asks a yes/no question; true for yes. */
	public boolean confirm(String question) {
		// Closing the dialog counts as no.
		return JOptionPane.showConfirmDialog(owner, question, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

}
