/*
 * Non-modal dialog that registers with the controller's source viewer and displays whatever it is
 * handed. Each showSource call either shows the failure message, or does three things: reads the
 * whole document into a read-only text area, retitles the window with the file path, and moves the
 * caret to the document's line.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.SourceViewerListener;
import com.miretra.seaview.browser.ViewerState;
import com.miretra.util.source.SourceDocument;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * The Java pack's own source viewer: a window showing the source document the pack found for the
 * selected type, scrolled to the type's or member's line.
 */
public class SourceViewer extends JDialog implements SourceViewerListener {

	private final JTextArea text = new JTextArea();

	public SourceViewer(BrowserController controller) {
		super(controller.getApplication().getMainWindow(), "Source", false);
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		setSize(700, 500);
		setLocationRelativeTo(getOwner());
		// The window is fed by the client's source viewer manager, which hands every source request on.
		controller.getSourceViewer().addSourceViewerListener(this);
	}

	/**
	 * Shows the document at the state's current position, or the failure message when there is
	 * none or it cannot be read.
	 */
	@Override
	public void showSource(ViewerState state) {
		SourceDocument doc = state.getSourceDocument();
		if (doc == null) {
			text.setText(state.getFailureMessage());
			return;
		}
		// The title is set only when a document exists, so a failure message keeps whatever title
		// the window had before.
		setTitle("Source - " + doc.getFilePath());
		try (InputStream in = doc.openStream()) {
			// The whole file is decoded as UTF-8 whatever its own encoding.
			text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			text.setText("Cannot read " + doc.getFilePath() + ": " + e.getMessage());
			return;
		}
		int line = doc.getLineNumber() - 1;
		if (line >= 0 && line < text.getLineCount()) {
			try {
				text.setCaretPosition(text.getLineStartOffset(line));
			} catch (BadLocationException e) {
				text.setCaretPosition(0);
			}
		} else {
			text.setCaretPosition(0);
		}
	}

}
