/*
 * Base of the modal settings dialogs. The centre holds the page content, and the bottom holds a
 * red status line beside right-aligned buttons. The cancelled flag starts true and is cleared only
 * by close(). Escape, the window's close box and cancel() all hide the dialog as cancelled. Hiding
 * rather than disposing lets the same instance be shown again until release() is called. Pages
 * reach the dialog for message boxes, prompts and a wait cursor.
 */
package com.miretra.widgets.settings;

import com.miretra.widgets.busy.BusyIndicator;
import com.miretra.widgets.dialogs.MessageBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Modal dialog with a message line and a row of buttons at the bottom. It remembers whether the
 * user cancelled it, and gives its pages a messenger, a prompter and a busy indicator.
 */
public abstract class BaseDialog extends JDialog {

	/**
	 * Starts true, so a dialog hidden any way other than close() counts as cancelled.
	 */
	private boolean cancelled = true;

	protected final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	protected final JLabel statusLabel = new JLabel(" ");

	protected final JPanel contentPanel = new JPanel(new BorderLayout());

	protected BaseDialog(Component owner) {
		// APPLICATION_MODAL makes setVisible(true) block the caller until the dialog is hidden.
		super(windowOf(owner), ModalityType.APPLICATION_MODAL);
		JPanel south = new JPanel(new BorderLayout());
		statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
		statusLabel.setForeground(java.awt.Color.RED.darker());
		south.add(statusLabel, BorderLayout.CENTER);
		// The status text takes the free width, while the buttons keep their own width at the
		// right.
		south.add(buttonPanel, BorderLayout.EAST);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Hiding keeps the window so it can be shown again; release() disposes it.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The close box goes through cancel(), so isCancelled is true afterwards.
				cancel();
			}
		});
		// Escape anywhere in the focused dialog cancels it too.
		getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke("ESCAPE"),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** The window holding the component, or the component itself when it is a window. */
	protected static Window windowOf(Component c) {
		// A null owner passes through as a null window, giving an ownerless dialog.
		if (c == null || c instanceof Window) {
			return (Window) c;
		}
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * The html text of a label that wraps at the given width in pixels: an html label otherwise
	 * keeps its text on one line, and a long introduction makes the dialog wider than the screen.
	 */
	protected static String wrapAt(String html, int width) {
		// For example, wrapAt("Pick a file", 360) gives "<html><body width=360>Pick a file".
		return "<html><body width=" + width + ">" + html;
	}

	/** Adds a button that runs the given code. */
	protected JButton addButton(String text, final Runnable r) {
		JButton b = new JButton(new AbstractAction(text) {
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		});
		// Buttons appear left to right in the order they are added.
		buttonPanel.add(b);
		return b;
	}

	/** The application's main window; a dialog with no owner of its own is centred on it. */
	private JFrame mainFrame;

	public void setMainFrame(JFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/** Closes the dialog as cancelled. */
	protected void cancel() {
		// The flag is set before hiding, because hiding releases the blocked showDialog caller,
		// which then reads it.
		cancelled = true;
		setVisible(false);
	}

	/** Closes the dialog as confirmed. */
	protected void close() {
		// Same order as cancel(): flag first, then hide.
		cancelled = false;
		setVisible(false);
	}

	/**
	 * Takes the dialog one step on, as a double click on a page's choice does: presses the default
	 * button (OK, Next) when it is enabled.
	 */
	public void advance() {
		JButton b = getRootPane().getDefaultButton();
		// Nothing happens when there is no default button or it is disabled, so a double click
		// cannot skip a failed check.
		if (b != null && b.isEnabled())
			b.doClick();
	}

	/** Shows a message, or clears it with null. */
	public void setStatus(String message) {
		// A single space keeps the label's height, so the layout does not jump when a message
		// appears or goes.
		statusLabel.setText(message == null ? " " : message);
	}

	/** Fills the dialog from the model and shows it; returns when it closes. */
	public abstract void showDialog(Object model);

	/** Frees the dialog's window resources. */
	public void release() {
		dispose();
	}

	/** Shows messages for a page of this dialog. */
	public MessageBox getMessenger(Component page) {
		// A new box is made on each call, titled with the dialog's current title and shown over
		// this dialog.
		return new MessageBox(getTitle(), this);
	}

	/** Asks questions for a page of this dialog. */
	public MessageBox getPrompter(Component page) {
		return new MessageBox(getTitle(), this);
	}

	/** Shows a wait cursor over the dialog while busy. */
	public BusyIndicator getBusyIndicator() {
		// Each call makes a new indicator, but all of them set the cursor of this same dialog.
		return new BusyIndicator() {
			public void setBusy(boolean b) {
				setCursor(b ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
			}
		};
	}

	/** Places the dialog at the given screen position. */
	public void positionAt(int x, int y) {
		setLocation(x, y);
	}

}
