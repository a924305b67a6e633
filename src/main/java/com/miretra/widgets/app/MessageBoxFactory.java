/*
 * Puts up the application's message, warning, error and question dialogs through JOptionPane, all
 * under one title and owner that setTitle and setParent may change between calls. Every plain
 * message method goes through show, which checks for a headless environment first and then either
 * prints the title and message to the error stream or opens a modal dialog. The exception form
 * renders the stack trace into text before making that same choice, so both paths carry the trace.
 * The question methods never block when headless: they return the no or cancel answer at once.
 */
package com.miretra.widgets.app;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The application's message boxes: all carry the application's title and are centred on its main
 * window (the owner). With no display they write to the error stream instead.
 */
public class MessageBoxFactory {

	private String title;

	private Component owner;

	public MessageBoxFactory() {
		// An empty title and a null owner; with no owner JOptionPane falls back to its default
		// frame.
		this("", null);
	}

	public MessageBoxFactory(String title, Component owner) {
		this.title = title;
		this.owner = owner;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParent(Component owner) {
		this.owner = owner;
	}

	/** The component message boxes are centred on; may be null. */
	public Component getOwner() {
		return owner;
	}

	private static boolean headless() {
		return java.awt.GraphicsEnvironment.isHeadless();
	}

	private void show(String message, int type) {
		if (headless()) {
			System.err.println(title + ": " + message);
		} else {
			JOptionPane.showMessageDialog(owner, message, title, type);
		}
	}

	public void showMessage(String message) {
		show(message, JOptionPane.PLAIN_MESSAGE);
	}

	public void showInfo(String message) {
		show(message, JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarning(String message) {
		show(message, JOptionPane.WARNING_MESSAGE);
	}

	public void showError(String message) {
		show(message, JOptionPane.ERROR_MESSAGE);
	}

	/** Shows the message with the exception and its stack trace. */
	public void showError(String message, Exception e) {
		if (e == null) {
			showError(message);
			return;
		}
		// The trace is captured before the headless check, so the printed text and the dialog show
		// the same trace.
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		if (headless()) {
			System.err.println(title + ": " + message + "\n" + trace);
			return;
		}
		// Twelve rows by sixty columns, read-only and scrolled, so a long trace does not stretch
		// the dialog; the dialog stacks the message, the exception's toString line and then the
		// trace.
		JTextArea area = new JTextArea(trace.toString(), 12, 60);
		area.setEditable(false);
		JOptionPane.showMessageDialog(owner, new Object[] { message, e.toString(), new JScrollPane(area) }, title,
				JOptionPane.ERROR_MESSAGE);
	}

	/** Same as {@link #showError(String, Exception)}. */
	public void reportError(String message, Exception e) {
		showError(message, e);
	}

	/** An error after which the application cannot go on. */
	public void showCriticalError(String message) {
		show(message, JOptionPane.ERROR_MESSAGE);
	}

	/** Asks yes or no: 0 for yes, 1 for no (or closed). */
	public int confirm(String question) {
		if (headless()) {
			// Headless there is nobody to ask, so the answer is no.
			return 1;
		}
		int r = JOptionPane.showConfirmDialog(owner, question, title, JOptionPane.YES_NO_OPTION);
		// Any answer but yes, including CLOSED_OPTION when the window is closed, maps to 1.
		return r == JOptionPane.YES_OPTION ? 0 : 1;
	}

	/** Asks yes, no or cancel: 0 for yes, 1 for no, 2 for cancel (or closed). */
	public int confirmWithCancel(String question) {
		if (headless()) {
			// Headless counts as cancel.
			return 2;
		}
		int r = JOptionPane.showConfirmDialog(owner, question, title, JOptionPane.YES_NO_CANCEL_OPTION);
		// Example: YES_OPTION gives 0, NO_OPTION gives 1, and CANCEL_OPTION or CLOSED_OPTION gives
		// 2.
		return r == JOptionPane.YES_OPTION ? 0 : r == JOptionPane.NO_OPTION ? 1 : 2;
	}

}
