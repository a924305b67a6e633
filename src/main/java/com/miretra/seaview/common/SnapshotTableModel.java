/*
 * Column model for snapshot tables whose column types are also reused by the depot table. Rows are
 * either all snapshots of a depot or only those after a given one, in depot order. Every column
 * derives from SnapshotColumn, which maps a depot to its snapshot at index 0 and a snapshot to
 * itself before extracting the column's value. This lets the same columns serve depot rows and
 * snapshot rows.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.Depot;
import com.miretra.seaview.Snapshot;
import com.miretra.widgets.CellRendererAdapter;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.tables.DateCellRenderer;
import com.miretra.widgets.tables.NumberCellRenderer;
import com.miretra.widgets.tables.PlainCellRenderer;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class SnapshotTableModel extends ColumnTableModel {

	public SnapshotTableModel(SeaviewEnvironment environment) {
		super(true);
		addColumn(new LabelColumn(environment));
		addColumn(new DateColumn());
		addColumn(new ClassCountColumn());
	}
	
	/** The number of snapshots listed. */
	public int size() {
		// size and get expose the rows under list-like names.
		return getObjectCount();
	}

	/** The snapshot listed in row i. */
	public Object get(int i) {
		return getObjectAt(i);
	}

	public void setDepot(Depot dp) {
		List snapshots = new ArrayList();
		for(int i=0; i<dp.getNumSnapshots(); i++)
			snapshots.add(dp.getSnapshotAt(i));
		super.setRows(snapshots);
	}

	public void setSnapshotsAfter(Snapshot snap) {
		List snapshots = new ArrayList();
		// Starts one past the given snapshot's index; for the last snapshot the loop never runs
		// and the table is emptied.
		for(int i=snap.getDepot().indexOf(snap)+1; i<snap.getDepot().getNumSnapshots(); i++)
			snapshots.add(snap.getDepot().getSnapshotAt(i));
		super.setRows(snapshots);
	}


	public static abstract class SnapshotColumn extends ColumnSpec {
		
		@Override
		public final Object computeValue(Object input) {
		
			// when passed a depot then give it the most recent snapshot
			if(input instanceof Depot) {
				Depot dp = (Depot)input;
				// A depot without snapshots yields null, giving an empty cell instead of an index
				// error.
				return dp.getNumSnapshots() == 0 ? null : extractValue(dp.getSnapshotAt(0));
			}
			else if(input instanceof Snapshot)
				return extractValue((Snapshot)input);
			// Any other input, including null, passes through unchanged.
			return input;
		}
		
		/**
		 * Extracts the desired property of the snapshot, eg its label or size
		 */
		protected abstract Object extractValue(Snapshot snapshot);
	}	
	
	public static class   LabelColumn extends SnapshotColumn {

		public LabelColumn(SeaviewEnvironment env) {
			super.setHeader("Label");
			super.setValueClass(Snapshot.class);
			super.setPreferredWidth(140);
			super.setCellRenderer(new CellRendererAdapter(env.getRepositoryCellRenderer()));
		}

		@Override
		protected Object extractValue(Snapshot snapshot) {
			// Returns the snapshot itself so the repository cell renderer can show its label with
			// the snapshot icon.
			return snapshot;
		}
	}	

	public static class  VersionColumn extends SnapshotColumn {
		
		public VersionColumn() {
			super.setHeader("Version");
			super.setValueClass(Snapshot.class);
			super.setPreferredWidth(140);
			super.setCellRenderer(new PlainCellRenderer());
		}
		
		@Override
		protected Object extractValue(Snapshot snapshot) {
			return snapshot.getLabel();
		}
	}

	public static class DateColumn extends SnapshotColumn {
		
		public DateColumn() {
			super.setHeader("Date");
			super.setValueClass(java.util.Date.class);
			super.setPreferredWidth(100);
			// Uses the short, locale-dependent date format.
			super.setCellRenderer(new DateCellRenderer(DateFormat.getDateInstance(DateFormat.SHORT)));
		}
		
		@Override
		protected Object extractValue(Snapshot snapshot) {
			return snapshot.getDate();
		}
	}
	
	public static class ClassCountColumn extends SnapshotColumn {
		
		public ClassCountColumn() {
			super.setHeader("#Classes");
			super.setValueClass(String.class);
			super.setPreferredWidth(80);
			super.setTooltipText("#Classes (outer)");
			super.setCellRenderer(new NumberCellRenderer(NumberFormat.getIntegerInstance()));
		}
		
		@Override
		protected Object extractValue(Snapshot snapshot) {
			int size = snapshot.getSize();
			// A size of zero or less renders as an empty cell; for example 42 shows as 42 and 0 as
			// blank.
			return size>0 ? new Integer(size) : null;
		}
	}	
}
