/*
 * Wizard page that lists a depot's snapshots under a depot header and lets the user pick one for
 * comparison. showModel accepts either a depot, listing all its snapshots, or a snapshot, listing
 * only those after it in its depot. It then selects the row returned by getInitialSelection. Every
 * selection change fires a settings change, and checkSettings passes only while a snapshot is
 * selected.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.Depot;
import com.miretra.seaview.Snapshot;
import com.miretra.widgets.settings.SettingsPage;
import com.miretra.widgets.tables.TableUtils;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SnapshotComparePanel extends SettingsPage implements ListSelectionListener {

	private final DepotInfoPanel header;
	protected final WidgetTable table;
	protected final SnapshotTableModel snapshotModel;

	public SnapshotComparePanel(SeaviewEnvironment environment, ActionListener al) {
		
		
		// Stays null without a listener, so the header gets no change link.
		ActionListener anotherListener=null;
		// wraps the listener so that the wizard is hidden first
		if(al!=null) {
			anotherListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// hide this wizard
					wizard.setCancelled(true);
					wizard.setVisible(false);
					
					al.actionPerformed(e);
				}
			};			
		}
		
		// a table of snapshots
		header = new DepotInfoPanel(anotherListener);
		table = new WidgetTable(true);
		// Single selection keeps the lead selection index equal to the one chosen row.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		snapshotModel = new SnapshotTableModel(environment);
		table.setModel(snapshotModel);
		
		Box box = Box.createVerticalBox();
		addRow(box, new Object[0], 10);
		addRow(box, new Object[] {"Version history: ", null}, 3);
		addRow(box, new Object[] {table.createScrollPane()}, 0);

		setLayout(new BorderLayout());
		add(box, BorderLayout.CENTER);
		add(header, BorderLayout.NORTH);
		
		// register for model changes
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public String getTitle() {
		return "Compare to snapshot";
	}

	@Override
	public String getDescription() {
		return "Structural comparison bla bla bla";
	}

	@Override
	public void init(Object model) {
		showModel(model);
	}
	
	@Override
	protected void showModel(Object model) {
		Depot dp;
		if(model instanceof Depot) {
			dp = (Depot)model;
			header.showDepot(dp);
			snapshotModel.setDepot(dp);
		}
		else {
			// Any model that is not a depot must be a snapshot.
			Snapshot snap = (Snapshot)model;
			dp = snap.getDepot();
			header.showDepot(snap.getDepot());
			// Only later snapshots are listed; for example the snapshot at index 2 of 5 lists
			// indices 3 and 4.
			snapshotModel.setSnapshotsAfter(snap);
		}
		
		// select the initial row
		if (snapshotModel.getObjectCount() > 0) {
			int row = getInitialSelection(dp);
			table.getSelectionModel().setSelectionInterval(row,row);
			TableUtils.scrollRowToVisible(table, row);
		}	
	}
	
	/**
	 * Subclasses override this to choose a different starting row, which must lie within the
	 * listed rows.
	 */
	protected int getInitialSelection(Depot dp) {
		return 0;
	}

	/**
	 * The snapshot in the selected row. No selection -> null
	 */
	public Snapshot getSelectedSnapshot() {
		
		// return the snapshot at the lead selection
		if (snapshotModel.getObjectCount() > 0) {
			int row = table.getSelectionModel().getLeadSelectionIndex();
			// -1 means no row is selected.
			return row == -1 ? null : (Snapshot) snapshotModel.getObjectAt(row);
		} else
			return null;
		
	}

	@Override
	public String checkSettings() {
		return getSelectedSnapshot() == null ? "Please select a snapshot" : null;
	}

	@Override
	public boolean commitTo(Object model) {
		return true;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		fireSettingsChanged();
	}

}
