package com.miretra.seaview.browser;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.component;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.assemblies.seaview.java.SourceViewer;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.source.SourceDocument;
import com.miretra.widgets.actions.ActionFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Java pack's source viewer shows the document the pack found for the selected type, as the
 * pack hands it on in the viewer state, at the line the pack set.
 */
class SourceViewerTest {

	@TempDir
	Path dir;

	@Test
	void showsTheDocumentThePackFoundAtItsLine() throws Exception {
		Path file = Files.writeString(dir.resolve("Shapes.java"), "package p;\n\npublic class Shapes {\n}\n");
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of(), ClientLanguagePack.class);
		S101Gui app = application(pack);
		// The application gets its action factory before the viewer is built on it.
		app.setActionFactory(new ActionFactory(), true);
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				SourceViewer viewer = new SourceViewer(new BrowserController(app, window(pack), false, null));
				// as JLanguagePackSwingStudio5.applyTo leaves the state: the parsed document, its line set
				SourceDocument doc = new SourceDocument(file.toFile(), null);
				doc.setLineNumber(3);
				ViewerState state = new ViewerState((HiViewObject) null, 1, null);
				// The document travels to the viewer in the state's item list.
				state.items = new ArrayList<Object>(List.of(doc));
				viewer.showSource(state);
				JTextArea text = component(viewer.getContentPane(), JTextArea.class);
				shown[0] = text.getText().split("\n")[text.getLineOfOffset(text.getCaretPosition())];
				// Disposed on the Swing thread, after the text has been read.
				viewer.dispose();
			} catch (Exception e) {
				// The Runnable cannot throw checked exceptions, so they are wrapped here, and
				// invokeAndWait rethrows them wrapped in an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		assertEquals("public class Shapes {", shown[0]);
	}
}
