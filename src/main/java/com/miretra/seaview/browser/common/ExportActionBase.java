/*
 * Implements a view's Export action on top of a shared ExportManager list. perform picks an
 * exporter, asking only when there are several, titles the save dialog from the manager's scope
 * and hands the writing to ExportFile. copyToClipboard skips every dialog: it writes the first
 * exporter's output to memory and puts it on the system clipboard as an image when ImageIO can
 * decode the bytes, else as UTF-8 text.
 */
package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.BrowserClient;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.export.ReportExporter;
import com.miretra.widgets.graphics.ImageSelection;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * The "Export" action of a view: it writes what the view shows, through the exporter the user
 * picks among those added to {@link #exportManager}, to a file the user picks, or copies it to
 * the clipboard (an image when the exporter writes one, else text).
 */
public class ExportActionBase extends ActionHandler {

	/** The exporters of a view, and the scope (e.g. the diagram's name) their files are named by. */
	public static class ExportManager {

		private final List<ReportExporter> exporters = new ArrayList<ReportExporter>();

		private String scope;

		public void addExporter(ReportExporter exporter) {
			exporters.add(exporter);
		}

		public List<ReportExporter> getExporters() {
			// The live list is returned, so exporters can also be added or removed through it.
			return exporters;
		}

		/** Names what is exported, e.g. the diagram shown. */
		public void setScope(String scope) {
			this.scope = scope;
		}

		public String getScope() {
			return scope;
		}
	}

	protected final ExportManager exportManager = new ExportManager();

	protected final BrowserClient client;

	/**
	 * One per action, so its file chooser keeps the last folder between exports made through this
	 * action.
	 */
	private final ExportFile file = new ExportFile();

	public ExportActionBase(BrowserClient client) {
		// The action's label and icon come from the UI's action factory; super must run first, so
		// client is stored only afterwards.
		super(client.getUi().getActionFactory().createModel("Export...", "export.gif"));
		this.client = client;
	}

	/** Asks for the exporter (when there are several) and the file, and writes the export. */
	@Override
	public void perform(Action action) {
		ReportExporter exporter = chooseExporter();
		// Null means there is no exporter or the choice was cancelled; nothing is written then.
		if (exporter == null)
			return;
		// Example: scope "Main" gives the title "Export Main"; with no scope the exporter's name
		// is the title.
		String title = exportManager.getScope() != null ? "Export " + exportManager.getScope() : exporter.getName();
		file.write(exporter, title, client.getUi());
	}

	/** Copies the export of the first exporter to the clipboard: an image when it writes one. */
	public void copyToClipboard() {
		// With no exporter nothing is copied, and the clipboard keeps what it held.
		if (exportManager.getExporters().isEmpty())
			return;
		ReportExporter exporter = exportManager.getExporters().get(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole export is written to memory first, so the same bytes can be tried as an image
		// and then, failing that, as text.
		exporter.writeTo(out);
		Transferable contents;
		try {
			// ImageIO.read returns null when no reader recognises the bytes, which is how text
			// output falls back to a StringSelection; a read error also falls back to text.
			final Image image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
			contents = image != null ? new ImageSelection(image) : new StringSelection(out.toString(StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			contents = new StringSelection(out.toString(StandardCharsets.UTF_8));
		}
		// A null owner means no notice is asked for when another program takes over the clipboard.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
	}

	private ReportExporter chooseExporter() {
		List<ReportExporter> all = exportManager.getExporters();
		// With one exporter it is used without asking, and with none null is returned so perform
		// does nothing.
		if (all.size() <= 1)
			return all.isEmpty() ? null : all.get(0);
		// Returns null when the dialog is cancelled; the cast holds because the only choices
		// offered are the exporters, with the first one preselected.
		return (ReportExporter) JOptionPane.showInputDialog(client.getUi().getMainWindow(), "Export as", "Export",
				JOptionPane.QUESTION_MESSAGE, null, all.toArray(), all.get(0));
	}
}
