/*
 * Table model listing every depot of one repository, one row per depot. The project column passes
 * the depot itself to the environment's repository cell renderer. The version, date and
 * class-count columns reuse snapshot columns, which read each depot's most recent snapshot, and
 * the last column counts the depot's snapshots. setRepository replaces all rows at once.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.widgets.CellRendererAdapter;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DepotTableModel extends ColumnTableModel {

	public DepotTableModel(SeaviewEnvironment environment) {
		super(true);

		// project name column
		addColumn(new ProjectColumn(environment));
		addColumn(new SnapshotTableModel.VersionColumn());
		addColumn(new SnapshotTableModel.DateColumn());
		addColumn(new SnapshotTableModel.ClassCountColumn());
		
		// #snapshots column
		addColumn(new SnapshotCountColumn());
	}

	public void setRepository(Repository rep) {

		List depots = new ArrayList();
		// A null repository produces an empty list, clearing the table rather than failing.
		if (rep != null) {
			for (int i = 0; i < rep.getNumDepots(); i++)
				depots.add(rep.getDepotAt(i));
		}
		// Rows are copied in repository order, so row i holds depot i and a repository index can
		// be used directly as a row.
		super.setRows(depots);
	}

	public static class ProjectColumn extends ColumnSpec {

		public ProjectColumn(SeaviewEnvironment env) {
			super.setHeader("Project");
			super.setValueClass(Depot.class);
			super.setPreferredWidth(240);
			super.setCellRenderer(new CellRendererAdapter(env.getRepositoryCellRenderer()));
			
		}

		@Override
		public Object computeValue(Object input) {
			return input;		// the value for this is the actual Depot object, which the renderer shows with its icon
		}
	}

	public static class SnapshotCountColumn extends ColumnSpec {

		public SnapshotCountColumn() {
			super.setHeader("#Snapshots");
			super.setValueClass(Integer.class);
			super.setPreferredWidth(120);
			super.setCellRenderer(new NumberCellRenderer(NumberFormat.getIntegerInstance()));
		}

		@Override
		public Object computeValue(Object input) {
			// A depot with three snapshots shows 3; input that is not a depot passes through
			// unchanged.
			return input instanceof Depot ? new Integer(((Depot) input).getNumSnapshots()) : input;
		}
	}

}
