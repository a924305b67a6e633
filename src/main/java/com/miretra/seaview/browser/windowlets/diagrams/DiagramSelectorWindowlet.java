/*
 * Builds a pane with a single-selection diagram table above a read-only, word-wrapped details
 * area. The table is filled from the tracker's set when a model opens and emptied when it closes;
 * structure changes only repaint it. The details text is rebuilt from the tracker's selected
 * layering on every such event. The DiagramSelectionTracker is created last and starts listening
 * at once.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.LayeringManager;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import org.jdom2.Element;

/**
 * Lists the diagrams of the loaded architecture, side by side in one {@link LayeringSet}, with the
 * details of the selected one below the list. A {@link DiagramSelectionTracker} keeps the selection
 * and tells the region of it.
 */
public class DiagramSelectorWindowlet extends AbstractWindowlet {

	final WidgetTable table = new WidgetTable(false);
	final SetTableModel tableModel;
	private final JTextArea details = new JTextArea(4, 20);
	private final JPanel pane = new JPanel(new BorderLayout());
	private final LayeringSupport support;
	private final DiagramSelectionTracker tracker;

	public DiagramSelectorWindowlet(RegionalController c, Element element) {
		super(c, element);
		// LayeringSupport asks the browser for its layering manager on every call, so it always
		// sees the current diagrams.
		support = new LayeringSupport(browserController);
		tableModel = new SetTableModel(controller.getSession().getProduct().getIconFactory());
		table.setModel(tableModel);
		// Only one diagram can be selected at a time, matching the single element refreshDetails
		// shows.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		details.setEditable(false);
		details.setLineWrap(true);
		details.setWrapStyleWord(true);
		pane.add(table.createScrollPane(), BorderLayout.CENTER);
		pane.add(new JScrollPane(details), BorderLayout.SOUTH);
		// The tracker receives this windowlet from inside the constructor, so table, model and
		// pane are all set up before it is made.
		tracker = new DiagramSelectionTracker(this, c);
		tracker.startListening();
	}

	public DiagramSelectionTracker getTracker() {
		return tracker;
	}

	public LayeringSupport getLayeringSupport() {
		return support;
	}

	/** Shows the name, description and violations of the selected diagram; blank when none is. */
	void refreshDetails() {
		RuntimeLayering l = tracker.getSelectedElement();
		// With no selection, the text is emptied and nothing else is read.
		if (l == null) {
			details.setText("");
			return;
		}
		// String.valueOf turns a null name into the text null instead of failing. A diagram named
		// Core with no description, 3 layers and 5 violations gives Core, Layers: 3 and
		// Violations: 5, one per line.
		StringBuilder sb = new StringBuilder(String.valueOf(l.getName()));
		// An empty or null description adds no line.
		if (l.getDescription() != null && l.getDescription().length() > 0)
			sb.append('\n').append(l.getDescription());
		sb.append("\nLayers: ").append(l.getLayerCount());
		sb.append("\nViolations: ").append(l.getUniqueViolations());
		details.setText(sb.toString());
		// Moves the caret to the start, so the scrolled details show the name rather than the end
		// of the text.
		details.setCaretPosition(0);
	}

	@Override
	public String getTitle() {
		return "Diagrams";
	}

	@Override
	public Component getComponent() {
		return pane;
	}

	@Override
	protected void onHiViewOpened(HiViewContext c) {
		// The table is bound to the tracker's own set, so both show the same diagrams.
		tableModel.setLayeringSet(tracker.model);
		refreshDetails();
	}

	@Override
	protected void onStructureChanged(HiViewContext c, ChangeSet cs) {
		// The set is not reloaded; the repaint shows the changed contents of the same set.
		table.repaint();
		refreshDetails();
	}

	@Override
	protected void onHiViewClosed(HiViewContext c) {
		// Drops the set so the table shows nothing while no model is open.
		tableModel.setLayeringSet(null);
		details.setText("");
	}

	/** The diagram table, filled from a set of diagrams. */
	static class SetTableModel extends DiagramTableModel {

		SetTableModel(com.miretra.widgets.icons.IconFactory icons) {
			super(icons);
		}

		/**
		 * Passes the set straight to the inherited setDiagrams.
		 */
		void setLayeringSet(LayeringSet set) {
			setDiagrams(set);
		}
	}

	/**
	 * The set of diagrams of the architecture the browser has loaded; made afresh when another
	 * architecture is loaded, so the selection and added diagrams last while the same one is.
	 */
	public static class LayeringSupport {

		private final BrowserController browser;

		LayeringSupport(BrowserController browser) {
			this.browser = browser;
		}

		/**
		 * The set of the loaded architecture's diagrams, the one the browser's other views show;
		 * null while none is loaded.
		 */
		public LayeringSet getLayeringSet() {
			LayeringManager lm = browser.getLayeringManager();
			// Null when there is no layering manager or it has no loaded system; otherwise the
			// manager's diagram set, read fresh on each call.
			return lm == null || lm.getSystem() == null ? null : lm.getDiagrams();
		}
	}
}
