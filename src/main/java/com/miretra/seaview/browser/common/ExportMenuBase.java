/*
 * Builds a tool-bar Export button that pops up a menu of the subclass's exporters; choosing one
 * writes its output through ExportFile, with the exporter's name as the dialog title. The menu is
 * built again on every click, so exporters added after construction still appear.
 */
package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.export.ReportExporter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The "Export" button of a view's tool bar: it offers the view's exporters in a menu and writes
 * the chosen one's output to a file the user picks. Subclasses add their exporters to
 * {@link #exporters}.
 */
public abstract class ExportMenuBase {

	/** The exporters offered, in the order added. */
	public static class Exporters {

		private final List<ReportExporter> list = new ArrayList<ReportExporter>();

		public void addExporter(ReportExporter exporter) {
			list.add(exporter);
		}

		public List<ReportExporter> getExporters() {
			return list;
		}
	}

	/**
	 * Filled by subclasses; showMenu reads it on each click, so additions after construction are
	 * seen.
	 */
	protected final Exporters exporters = new Exporters();

	protected final BrowserController controller;

	private final JButton button = new JButton("Export");

	/**
	 * One per menu, so its chooser keeps the last folder between exports made from this button.
	 */
	private final ExportFile file = new ExportFile();

	public ExportMenuBase(BrowserController controller) {
		this.controller = controller;
		button.setToolTipText("Export this view");
		// The listener opens the menu; the button does not export by itself.
		button.addActionListener(e -> showMenu());
	}

	/** The tool bar button that opens the menu of exporters. */
	public JButton getToolbarButton() {
		return button;
	}

	/** Enables or disables exporting (e.g. while there is nothing to export). */
	public void setEnabledState(boolean enabled) {
		button.setEnabled(enabled);
	}

	private void showMenu() {
		// Built from the current list on each click; with no exporters the menu pops up empty.
		JPopupMenu menu = new JPopupMenu();
		for (final ReportExporter exporter : exporters.getExporters()) {
			JMenuItem item = new JMenuItem(exporter.getName() + "...");
			item.addActionListener(e -> export(exporter));
			menu.add(item);
		}
		// Shown just below the button: x is 0 and y is the button's height, both relative to the
		// button.
		menu.show(button, 0, button.getHeight());
	}

	/** Asks for a file with the exporter's extension and writes the export to it. */
	protected void export(ReportExporter exporter) {
		// Unlike ExportActionBase, the title never includes a scope; it is always the exporter's
		// name.
		file.write(exporter, exporter.getName(), controller.getApplication());
	}
}
