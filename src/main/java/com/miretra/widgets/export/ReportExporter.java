/*
 * Describes one report export format for a menu. toString returns the name, so the exporter itself
 * can be shown as a list or menu entry, while getFileExtension and writeTo write the file.
 */
package com.miretra.widgets.export;

import java.io.OutputStream;

/**
 * One way of exporting a report: the name it is offered under, the extension of the file it
 * writes, and the writing itself.
 */
public abstract class ReportExporter {

	/** The name shown in the export menu, e.g. "Report as HTML". */
	public abstract String getName();

	/** The extension of the files written, without the dot, e.g. "html". */
	public abstract String getFileExtension();

	/** Writes the report to the stream; the caller closes it. */
	public abstract void writeTo(OutputStream out);

	@Override
	public String toString() {
		return getName();
	}
}
