/*
 * Shows a ContributionAnalysis in a single-selection table and links its selection to the owner.
 * Picking a row sends that row's slice to the owner, and clearing the selection sends null. Calls
 * coming in from outside set updating first, so the table events they cause are not sent back to
 * the owner.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.seaview.metrics.analysis.ContributionAnalysis;
import com.miretra.seaview.metrics.analysis.Slice;
import com.miretra.seaview.metrics.analysis.SliceCollection;
import com.miretra.seaview.metrics.analysis.XSContext;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The table of XS contributions by slice. Choosing a row shows that slice's items in the views
 * of the owner; clearing the choice shows all of them again.
 */
public class ContributionsView implements AnalysisView {

	/**
	 * The view told of the slice picked in this table.
	 */
	private final AnalysisView owner;

	private final ContributionAnalysis analysis;

	private final JTable table;

	private final JScrollPane scrollPane;

	/**
	 * Null until setSlices, and null again after reset. While null, row selections are not passed
	 * on.
	 */
	private SliceCollection slices = null;

	/** Set while the view changes the selection itself, so no slice is chosen then. */
	private boolean updating = false;

	public ContributionsView(AnalysisView owner, ContributionAnalysis analysis, String title) {
		this.owner = owner;
		this.analysis = analysis;
		table = new JTable(analysis);
		table.setToolTipText(title);
		// With single selection, getSelectedRow names the one chosen row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Skips drags in progress, changes this view makes itself, and tables with no slices
			// loaded.
			if (!e.getValueIsAdjusting() && !updating && slices != null) {
				int row = table.getSelectedRow();
				// A row of -1 means nothing is selected, so the owner gets null and shows all
				// slices.
				owner.setSlice(slices, row < 0 ? null : analysis.getSliceAt(row));
			}
		});
		scrollPane = new JScrollPane(table);
		// The preferred size is 300 by 120 pixels.
		scrollPane.setPreferredSize(new Dimension(300, 120));
	}

	public Component getComponent() {
		return scrollPane;
	}

	@Override
	public void reset() {
		slices = null;
		// Changing the model's slices can fire table selection events; updating keeps them from
		// reaching the owner.
		updating = true;
		analysis.setSlices(null);
		updating = false;
	}

	@Override
	public void setContext(XSContext xsContext) {
		// A new item starts empty; its slices come with the next setSlices.
		reset();
	}

	@Override
	public void setSlices(SliceCollection sliceCollection) {
		slices = sliceCollection;
		updating = true;
		analysis.setSlices(sliceCollection);
		updating = false;
	}

	@Override
	public void setSlice(SliceCollection sliceCollection, Slice slice) {
		// Brings the row in line with a slice chosen elsewhere, without choosing it again.
		updating = true;
		// Clearing leaves no row chosen when slice is null or is not in the table.
		table.clearSelection();
		for (int i = 0; slice != null && i < analysis.getRowCount(); i++) {
			// Matches by identity, so only the same Slice object is selected, not an equal copy.
			if (analysis.getSliceAt(i) == slice) {
				table.setRowSelectionInterval(i, i);
			}
		}
		updating = false;
	}
}
