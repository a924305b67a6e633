/*
 * Lists the layering manager's diagrams in a single-selection table and turns user actions into
 * region events. A settled selection change sends a DiagramSelectionEvent, and a left double-click
 * sends a DiagramOpenRequest for the lead selected row. Each model open or structure change
 * reloads the list and puts the selection back on the same row index.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.LayeringManager;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdom2.Element;

/**
 * The upper pane of the {@link PAPanelWindowlet}: the diagrams of the architecture, each with its
 * violations. A double-click on a diagram opens it.
 */
public class PADiagramSelectorWindowlet extends AbstractWindowlet {

	private final DiagramTableModel model;
	private final WidgetTable table = new WidgetTable(false);
	private final JScrollPane pane;

	public PADiagramSelectorWindowlet(RegionalController c, Element element) {
		super(c, element);
		model = new DiagramTableModel(controller.getSession().getProduct().getIconFactory());
		table.setModel(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only left-button double-clicks open a diagram; single clicks just select.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
					openSelected();
			}
		});
		// the diagram selected shows in the Diagram Properties, as the rules-mode list tells its region
		table.getSelectionModel().addListSelectionListener(e -> {
			// Nothing is looked up while the selection is still adjusting, so a drag sends one
			// event when it settles rather than one per row.
			Object o = e.getValueIsAdjusting() ? null : table.getObjectAtRow(table.getSelectedRow());
			if (o instanceof RuntimeLayering)
				regionalController.onAction(new DiagramSelectionEvent(this, (RuntimeLayering) o));
		});
		pane = table.createScrollPane();
	}

	/** A pane of its own height: its header folds it. */
	public boolean isAutoContained() {
		return true;
	}

	private void openSelected() {
		// Uses the lead selection index, the row last clicked, so the double-clicked row is the
		// one opened.
		Object o = table.getObjectAtRow(table.getSelectionModel().getLeadSelectionIndex());
		if (o instanceof RuntimeLayering)
			regionalController.onAction(new DiagramOpenRequest(this, (RuntimeLayering) o));
	}

	/**
	 * Lists the diagrams of the architecture as the check counts them (the set the rules-mode list
	 * shows); none while no architecture is loaded.
	 */
	private void refresh() {
		// A missing selection (-1) becomes row 0, so the first diagram gets selected. With row 4
		// selected and only 3 rows after the reload, no row is selected. When restoring does
		// change the selection, the listener above sends a DiagramSelectionEvent.
		int selected = Math.max(table.getSelectedRow(), 0);
		LayeringManager lm = browserController.getLayeringManager();
		// No manager, or no loaded system, gives setDiagrams null.
		model.setDiagrams(lm == null || lm.getSystem() == null ? null : lm.getDiagrams());
		// the diagram selected before, or the first, stays selected, as the rules-mode list starts on it
		if (selected < table.getRowCount())
			table.getSelectionModel().setSelectionInterval(selected, selected);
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
		refresh();
	}

	@Override
	protected void onStructureChanged(HiViewContext c, ChangeSet cs) {
		refresh();
	}

	@Override
	protected void onHiViewClosed(HiViewContext c) {
		// Empties the list when the model closes.
		model.setRows(new ArrayList());
	}
}
