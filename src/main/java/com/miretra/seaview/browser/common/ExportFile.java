/*
 * Writes one exporter's output to a file the user chooses and reports errors in a message box;
 * ExportActionBase and ExportMenuBase each keep an instance of it.
 */
package com.miretra.seaview.browser.common;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.widgets.export.ReportExporter;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Where the export menus and actions of the views write an export: a file the user picks, with
 * the exporter's extension. The chooser is made on first use and kept, so it opens where the last
 * export went.
 */
final class ExportFile {

	private FileChooser fileChooser;

	/** Asks for the file and writes the exporter's output to it; a failure is shown, not thrown. */
	void write(ReportExporter exporter, String title, S101Gui app) {
		String ext = exporter.getFileExtension();
		if (fileChooser == null) {
			fileChooser = FileChooserFactory.getInstance().createFileChooser();
			fileChooser.setConfirmOverwrite(true);
			fileChooser.setUseAllFilter(false);
		}
		// Filters are cleared on every call, so only the current exporter's extension is offered
		// and none left from an earlier export.
		fileChooser.clearFilters();
		fileChooser.addFilter(ext, ext.toUpperCase() + " files (*." + ext + ")");
		File file = fileChooser.showSaveDialog(app.getMainWindow(), title);
		// Null means the dialog was cancelled, and no file is created.
		if (file == null)
			return;
		// The extension is added only when the name has no dot at all: "report" with extension csv
		// becomes "report.csv", while "report.v2" is kept as it is.
		if (!file.getName().contains("."))
			file = new File(file.getParentFile(), file.getName() + "." + ext);
		// try-with-resources closes the stream even when writeTo throws, and any Exception,
		// including a failure to open the file, ends in the error box.
		try (OutputStream out = new FileOutputStream(file)) {
			exporter.writeTo(out);
		} catch (Exception e) {
			app.getMessageBoxFactory().showError("Error writing " + file, e);
		}
	}
}
