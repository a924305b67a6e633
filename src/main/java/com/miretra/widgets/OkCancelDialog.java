/*
 * Builds a two-button dialog in its constructor and leaves what the buttons do to subclasses.
 * Every way of confirming goes to onOk, and every way of dismissing goes to onCancel. Callers fill
 * the centre with setContent. setVisible packs the dialog and centres it over its owner when it
 * goes from hidden to shown.
 */
package com.miretra.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Dialog with a content area above an OK button (button 0) and a Cancel button (button 1). The
 * buttons, Enter, Escape and closing the window call {@link #onOk()} or {@link #onCancel()};
 * subclasses decide there what happens, including hiding the dialog.
 */
public abstract class OkCancelDialog extends JDialog {

	private final JPanel contentArea = new JPanel(new BorderLayout());

	/**
	 * Index 0 is OK and index 1 is Cancel; getButton and the listeners below rely on this order.
	 */
	private final JButton[] buttons = { new JButton("OK"), new JButton("Cancel") };

	protected OkCancelDialog(Component owner, boolean modal) {
		// The owner window is looked up from any component. modal means application-modal,
		// blocking the application's other windows.
		super(WindowUtil.windowFor(owner), modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonRow.add(buttons[0]);
		buttonRow.add(buttons[1]);
		buttons[0].addActionListener(e -> onOk());
		buttons[1].addActionListener(e -> onCancel());
		contentArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentArea, BorderLayout.CENTER);
		getContentPane().add(buttonRow, BorderLayout.SOUTH);
		// Enter fires OK through the default button while focus is in the dialog.
		getRootPane().setDefaultButton(buttons[0]);
		// Escape anywhere in the focused dialog goes to onCancel, like the Cancel button.
		getRootPane().registerKeyboardAction(e -> onCancel(), KeyStroke.getKeyStroke("ESCAPE"),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Closing the window does nothing by itself; the listener below routes it to onCancel,
		// where a subclass decides whether to hide.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onCancel();
			}
		});
	}

	/** Puts the component in the content area, replacing what was there. */
	public void setContent(Component content) {
		contentArea.removeAll();
		contentArea.add(content, BorderLayout.CENTER);
		// Revalidate lays the area out again when content changes while the dialog is shown.
		contentArea.revalidate();
	}

	/** Button 0 is OK, button 1 is Cancel. */
	public JButton getButton(int index) {
		// Only 0 and 1 are valid; other indexes throw ArrayIndexOutOfBoundsException.
		return buttons[index];
	}

	@Override
	public void setVisible(boolean visible) {
		// Packs and positions only on the change from hidden to shown, so a repeated
		// setVisible(true) keeps a size or place the user changed.
		if (visible && !isVisible()) {
			pack();
			Window owner = getOwner();
			if (owner != null) {
				setLocationRelativeTo(owner);
			}
		}
		super.setVisible(visible);
	}

	protected abstract void onOk();

	protected abstract void onCancel();

}
