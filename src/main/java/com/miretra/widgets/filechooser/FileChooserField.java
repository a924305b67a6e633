/*
 * Pairs a path text field with a Browse button that opens the given helper's chooser and writes
 * the chosen absolute path back into the field. Every document edit, whether typed, set by setPath
 * or made by browsing, is reported to the change listeners. getFile turns the trimmed text into a
 * File, and FileSelection offers the same text as a File object.
 */
package com.miretra.widgets.filechooser;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field holding a file path, with a Browse button that opens a file chooser. Listeners
 * are told whenever the path changes, typed or chosen.
 */
public class FileChooserField extends JPanel {

	private final FileChooserHelper chooser;

	private final JTextField field = new JTextField(30);

	private final JButton browse = new JButton("Browse...");

	private String dialogTitle = "Choose";

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public FileChooserField(FileChooserHelper chooser) {
		super(new BorderLayout(4, 0));
		this.chooser = chooser;
		add(field, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
		browse.addActionListener(e -> browse());
		// All three document events fire. A single setText that replaces existing text can
		// therefore notify listeners twice, once for the removal and once for the insertion.
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				fireChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				fireChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				fireChanged();
			}
		});
		// Caps the height at the preferred height, so box layouts stretch the field only sideways.
		setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, getPreferredSize().height));
	}

	/** Title of the chooser dialog. */
	public void setDialogTitle(String title) {
		this.dialogTitle = title;
	}

	/** Same as {@link #setDialogTitle(String)}; also the field's tooltip. */
	public void setPrompt(String prompt) {
		setDialogTitle(prompt);
		field.setToolTipText(prompt);
	}

	public void setPath(String path) {
		field.setText(path);
	}

	public String getPath() {
		// Because of the trim, a path of only spaces reads as empty and getFile then returns null.
		return field.getText().trim();
	}

	/** The file of the path typed or chosen, or null when the field is empty. */
	public File getFile() {
		String path = getPath();
		return path.length() == 0 ? null : new File(path);
	}

	public File getSelectedFile() {
		return getFile();
	}

	/** The file shown in the field, read and set as a file. */
	public class FileSelection {

		public File getFile() {
			return FileChooserField.this.getFile();
		}

		/** Shows the file's path; null empties the field. */
		public void setFile(File file) {
			setPath(file == null ? "" : file.getPath());
		}
	}

	private final FileSelection selection = new FileSelection();

	public FileSelection getSelectionModel() {
		return selection;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		browse.setEnabled(enabled);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireChanged() {
		ChangeEvent ev = new ChangeEvent(this);
		// Listeners are copied before the loop, so a listener that removes itself while handling
		// the event does not break the iteration.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(ev);
		}
	}

	private void browse() {
		File current = getFile();
		// A path in the field sets the chooser's selected file and its parent folder; an empty
		// field leaves the chooser where it was.
		if (current != null) {
			chooser.setSelectedFile(current);
			if (current.getParentFile() != null) {
				chooser.setCurrentDirectory(current.getParentFile());
			}
		}
		File chosen = chooser.chooseFile(this, dialogTitle);
		if (chosen != null) {
			field.setText(chosen.getAbsolutePath());
		}
	}

}
