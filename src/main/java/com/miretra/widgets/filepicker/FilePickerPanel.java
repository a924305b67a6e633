/*
 * Shows a file path in a text field next to a "..." button, and lets the user pick a file through
 * a shared FilePicker. The browse button copies the typed text into the picker as its selected
 * file, then shows the picker's dialog and writes the chosen absolute path back into the field.
 * Every edit to the field's document notifies the registered change listeners. getFile reads the
 * current path straight from the field, not from the picker.
 */
package com.miretra.widgets.filepicker;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel displaying a text field, showing the current file
 */
public class FilePickerPanel extends JPanel implements DocumentListener {

    /**
     * The picker keeps the last selected file and directory between dialogs, so the same picker
     * can be shared by several panels.
     */
    protected final FilePicker picker;

    protected final JTextField textField;

    protected final JButton browseButton;

    private final List changeListeners = new ArrayList();

    /** if not null, the dialog title */
    private String dialogTitle = null;

    private boolean enabledFlag = false;

	/**
	 * @param picker the picker that performs the interaction with the user
	 */
	public FilePickerPanel(final FilePicker picker) {

        super(new GridLayout(1, 1));
        this.picker = picker;

        textField = new JTextField(40);
        browseButton = new JButton("...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });

        browseButton.setMaximumSize(browseButton.getPreferredSize());
        browseButton.setMinimumSize(browseButton.getPreferredSize());

        // The field's height is pinned to the button's preferred height so both line up in the
        // horizontal box, while its width may range from 100 to 1000 pixels.
        textField.setMaximumSize(new Dimension(1000, browseButton.getPreferredSize().height));
        textField.setMinimumSize(new Dimension(100, browseButton.getPreferredSize().height));

        Box b = Box.createHorizontalBox();
        b.add(textField);
        b.add(Box.createHorizontalStrut(10));
        b.add(browseButton);
        add(b);
        // The listener is added before refreshText, but no change listeners can exist yet, so the
        // initial text reaches no one.
        textField.getDocument().addDocumentListener(this);

		refreshText();
	}

	/**
	 * When the picker has no selected file the field keeps whatever text it already has.
	 */
	public void refreshText() {
		if (picker.getSelectedFile() != null)
			textField.setText(picker.getSelectedFile().getAbsolutePath());
	}

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }

    public void fireChangeEvent() {
        ChangeEvent ce = new ChangeEvent(this);
        // Listeners run in the order they were added; one added twice is called twice.
        for (int i = 0; i < changeListeners.size(); i++) ((ChangeListener) changeListeners.get(i)).stateChanged(ce);
    }


	protected void browse() {

        // The typed path, even an empty or missing one, becomes the picker's selected file so the
        // dialog starts there.
        try {
            File f = new File(textField.getText());
            picker.setSelectedFile(f);
        } catch (Exception e) {
        }


        // Null means the dialog was cancelled, leaving the field unchanged; on approval the picker
        // has already remembered the location.
        File file = picker.showDialog(browseButton, dialogTitle);
        if (file != null) {
            textField.setText(file.getAbsolutePath());
		}
	}

	/**
     * if not null, the dialog title
     * @return Returns the dialogTitle.
     */
    public final String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * if not null, the dialog title to set
     * @param dialogTitle The dialogTitle to set.
     */
    public final void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * @return Returns the picker.
     */
    public final FilePicker getPicker() {
        return picker;
    }

	public void setText(String s) {
		textField.setText(s);
	}

	public final File getFile() {
		try {
			// Blank or whitespace-only text gives null; "  /tmp/a " gives /tmp/a.
			String cs = textField.getText().trim();
			if (cs.length() <= 0) return null;
			return new File(cs);
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Only the field and button are toggled, and isEnabled reads back the button's state.
     */
    public final void setEnabled(boolean on) {
        browseButton.setEnabled(on);
        textField.setEnabled(on);
    }

    public final boolean isEnabled() {
        return browseButton.isEnabled();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e) {
        // setText replaces text as a removal followed by an insertion, so listeners may get two
        // events for one change.
        fireChangeEvent();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e) {
        fireChangeEvent();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e) {
        fireChangeEvent();
    }

    /**
     * @return Returns the enabledFlag.
     */
    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * @param enabledFlag The enabledFlag to set.
     */
    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }


}
