package com.miretra.seaview.common;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.SwingUtils;
import com.miretra.widgets.tables.TableUtils;
import com.miretra.widgets.tables.WidgetTable;

import javax.swing.ListSelectionModel;

/**
 * A table of the depots in a repository.
 */
public class DepotTable extends WidgetTable {

	public final SeaviewEnvironment environment;

	private final DepotTableModel model;
	private Repository repository;
	
	private ConnectTask bgThread;

	public DepotTable(SeaviewEnvironment environment) {
		super(true);
		this.environment = environment;
		model = new DepotTableModel(environment);
		setModel(model);
		// Single selection makes the lead index the selected row.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Connect to a repository, and automatically select the specified depotName (after placing message "Connecting...")
	 */
	public void connect(RepositoryProxy rp, String depotName) {
		
		// show a message while connecting in the background
		model.setMessage("Connecting...");
		// Cancelling the previous task stops a slower earlier connect from replacing a later one.
		// Cancellation is checked only after open returns.
		if(bgThread!=null) bgThread.cancel();
		bgThread = new ConnectTask(rp, depotName);
		bgThread.start();
	}

	private class ConnectTask extends Task {

		final RepositoryProxy rp;
		final String depotName;
		ConnectTask(RepositoryProxy rp, String depotName) {
			this.rp = rp;
			this.depotName = depotName;
		}

		@Override
		protected void execute() {
			try {
				// this can be really slow
				final Repository repository = rp.open(environment.app);
				// A cancelled task discards its repository without touching the table.
				if(isCancelled()) return;
				
				// transfer the results to the AWT thread when finished
				SwingUtils.runOnEventThread(new Task() {
					
					@Override
					protected void execute() {
						
						model.setRepository(repository);
						if (repository.getNumDepots() > 0) {
							
							// Row 0 is used when no depot name is given or no depot has that name.
							int row = 0;
							if (depotName != null) {
								Depot dp = repository.findDepotByName(depotName);
								if (dp != null)
									row = repository.indexOf(dp);
							}
							getSelectionModel().setSelectionInterval(row, row);
							TableUtils.scrollRowToVisible(DepotTable.this, row);
						}
					}

				});
				
				DepotTable.this.repository = repository;

			} catch (Exception e) {
				// A cancelled task leaves the message and repository to the newer task.
				if(isCancelled()) return;
				
				SwingUtils.runOnEventThread(new Task() {
					@Override
					protected void execute() {
						model.setMessage("Unable to connect to repository!");
					}			
				});
	
				// The local repository is out of scope here, so this clears the table's repository
				// field.
				repository = null;
				HeadwayLogger.warning(e.getMessage());
			}

		}
	}

	public Depot getDataModel() {
		
		// return the depot at the lead selection
		if (model.getObjectCount() > 0) {
			int row = getSelectionModel().getLeadSelectionIndex();
			// The lead index is -1 when nothing is selected.
			return row == -1 ? null : (Depot) model.getObjectAt(row);
		} else
			return null;
	}

	/**
	 * Most recent snapshot of the selected depot. No selection -> null
	 */
	public Snapshot getSelectedSnapshot() {
		Depot dp = getDataModel();
		return dp != null ? dp.getSnapshotAt(0) : null;
	}

	public Repository getRepository() {
		return repository;
	}

}
