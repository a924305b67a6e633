/*
 * Shows a read-only, two-column property table for the RuntimeLayering that a region navigation
 * last focused on. The diagram is set only in onViewChanged; every model event rebuilds the rows
 * from it, and closing the model forgets it and empties the table.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jdom2.Element;

/**
 * The middle pane of the {@link PAPanelWindowlet}: the properties of the diagram last opened in
 * the region (its name, description, layers, items and violations).
 */
public class PADiagramPropertiesWindowlet extends AbstractWindowlet {

	/**
	 * Overrides isCellEditable so that no cell can be edited in place.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Property", "Value" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JScrollPane pane = new JScrollPane(new JTable(model));
	/**
	 * The diagram shown; null until a navigation focuses one, and again after the model closes.
	 */
	private RuntimeLayering diagram = null;

	public PADiagramPropertiesWindowlet(RegionalController c, Element element) {
		super(c, element);
	}

	/** A pane of its own height: its header folds it. */
	public boolean isAutoContained() {
		return true;
	}

	/** Shows the diagram a navigation of the region opens. */
	@Override
	public void onViewChanged(BrowserEvent event) {
		// Events with no focus, or a focus of another type, leave the shown diagram unchanged.
		if (event != null && event.getFocusObject() instanceof RuntimeLayering) {
			diagram = (RuntimeLayering) event.getFocusObject();
			refresh();
		}
	}

	private void refresh() {
		// Rows are cleared first so repeated refreshes never duplicate them; with no diagram the
		// table stays empty.
		model.setRowCount(0);
		if (diagram == null)
			return;
		model.addRow(new Object[] { "Name", diagram.getName() });
		model.addRow(new Object[] { "Description", diagram.getDescription() });
		model.addRow(new Object[] { "Layers", Integer.valueOf(diagram.getLayerCount()) });
		model.addRow(new Object[] { "Items", Integer.valueOf(diagram.totalItems()) });
		model.addRow(new Object[] { "Violations", Integer.valueOf(diagram.getUniqueViolations()) });
		// Six rows in a fixed order; the counts are boxed so the table holds them as objects.
		model.addRow(new Object[] { "Weighted violations", Integer.valueOf(diagram.getWeightedViolations()) });
	}

	@Override
	public String getTitle() {
		return "Diagram Properties";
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
		// Forgetting the diagram first makes the refresh leave the table empty.
		diagram = null;
		refresh();
	}
}
