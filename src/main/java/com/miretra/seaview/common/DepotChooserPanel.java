package com.miretra.seaview.common;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A reusable wizard page that lets the user select the repository/depot to work with.
 */
public abstract class DepotChooserPanel extends SettingsPage implements ChangeListener, ListSelectionListener {
	
	/**
	 * A suffix applied to snapshot lists to show that the snapshot passed XS
	 */
	public static final String PASS_STATUS = " (pass)";	
	
	/**
	 * A suffix applied to snapshot lists to show that the snapshot failed XS
	 */
	public static final String FAIL_STATUS = " (fail)";	
	
	public static final int MODE_OPEN = 1;
	
	public static final int MODE_ASSOCIATE = 2;
	
	public static final int MODE_PICK = 3;

	
	private final SeaviewEnvironment environment;
	private final RepositoryChooser repositoryChooser;
	protected final DepotTable depotTable;
	protected final JScrollPane depotScroll;
	private final JComboBox snapshotCombo;
	private final Box contentBox;

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		repositoryChooser.setEnabled(enabled);
		depotTable.setEnabled(enabled);
		snapshotCombo.setEnabled(enabled);
		depotScroll.setEnabled(enabled);
		contentBox.setEnabled(enabled);
	}

	/**
	 * Creates the standard depot chooser panel
	 */
	public DepotChooserPanel(SeaviewEnvironment environment) {
		this(environment, null);
	}	

	/**
	 * Create a depot chooser panel using a handler on the repository chooser button.
	 */
	public DepotChooserPanel(SeaviewEnvironment environment, ActionHandler ah) {
		
		// check that this panel is only used for the client environment
		this.environment = environment;
		// Construction fails for any other environment, so every instance works against the client
		// environment.
		if (!environment.isClientEnvironment())
			throw new RuntimeException("This panel only works for the client environment!");
		
		repositoryChooser = new RepositoryChooser(environment, ah);

		depotTable = new DepotTable(environment);
		depotScroll = depotTable.createScrollPane();
		
		snapshotCombo = new JComboBox();
		// Index 0 is always "(most recent)"; getSelectedSnapshot reads any index above 0 as an
		// explicit label choice.
		snapshotCombo.addItem("(most recent)");
		// The preferred size is set to the 200-pixel cap so the vertical box cannot widen the
		// combo.
		snapshotCombo.setMaximumSize(new Dimension(200,snapshotCombo.getPreferredSize().height));	// prevent stretching
		snapshotCombo.setPreferredSize(snapshotCombo.getMaximumSize());

		contentBox = Box.createVerticalBox();
		// The left border is added only for a positive indent.
		if(getIndent() > 0) {
			contentBox.setBorder(BorderFactory.createEmptyBorder(0, getIndent(), 0, 0));
		}
		addRow(contentBox, new Object[] {"Repository: ", null}, 3);
		addRow(contentBox, new Object[] {repositoryChooser}, 3);
		addRow(contentBox, new Object[] {"Projects: ", null}, 3);
		addRow(contentBox, new Object[] {depotTable.createScrollPane()}, 10);		
		// The combo is always built, but it gets a row only when a subclass overrides
		// showSnapshotSelector.
		if(showSnapshotSelector()) {
			addRow(contentBox, new Object[] {null, "Snapshot: ", snapshotCombo}, 0);			
		}
		
		setLayout(new BorderLayout());
		add(contentBox, BorderLayout.CENTER);
		
		// connect up events
		depotTable.getSelectionModel().addListSelectionListener(this);
		
		// Reopens the project saved by commitTo. If no depot has that name, the first depot is
		// selected.
		refreshDepots(environment.getOptions().getOptions("recents").getString("last-project"));
		
		// Another chooser event would reconnect with a null name and cancel this connect, losing
		// the saved project.
		repositoryChooser.addChangeListener(this);		// this comes after the refresh
		
		depotTable.addMouseListener(new MouseAdapter()	{
			@Override
			public void mouseClicked(MouseEvent e) {
				// double clicked on a depot (not a repository)
				if(depotTable.isEnabled() && e.getClickCount()==2 && depotTable.getObjectAt(e) instanceof Depot)
					if(wizard != null) wizard.advance();
				}
			});
		
	}
	
	/**
	 * Indent the repository/project list this far on the left-hand side.  Defaults to 0
	 */
	protected int getIndent() {
		return 0;
	}

	/**
	 * Show the snapshot chooser as well?
	 */
	protected boolean showSnapshotSelector() {
		return false;
	}

	@Override
	public void init(Object model) {
	}

	@Override
	public String checkSettings() {
		// Passes only once a depot row is selected. Repository selection alone is not enough.
		return depotTable.getDataModel() == null ? "Please select a repository project" : null;
	}

	@Override
	public boolean commitTo(Object model) {
		
		// store this as the most recent project
		if(getSelectedSnapshot() != null)	{
			// The stored name is the value the constructor reads back from "recents".
			environment.getOptions().getOptions("recents").setString("last-project",depotTable.getSelectedSnapshot().getDepot().getName());
		}

		return true;
	}

	/**
	 * Either the selected repository or null
	 */
	public Repository getSelectedRepository() {
		return depotTable.getRepository();
	}

	/**
	 * This can return null if nothing is selected
	 */
	public Depot getSelectedDepot() {
		return depotTable.getDataModel();
	}

	/**
	 * This can return null if nothing is selected
	 */
	public Snapshot getSelectedSnapshot() {
		
		// get the selected snapshot
		Snapshot snap = depotTable.getSelectedSnapshot();
		
		// return the snapshot we've selected unless the user has changed the combo box index 
		if(showSnapshotSelector() && snapshotCombo.getSelectedIndex()>0) {
			
			// return the snapshot with that label if there is one
			Depot depot = depotTable.getDataModel();
			if(depot!=null) {
				// Combo entries carry a status suffix that must be stripped before lookup, e.g.
				// "v2 (pass)" becomes "v2".
				Snapshot thisSnap = depot.findSnapshotByLabel(((String)snapshotCombo.getSelectedItem()).replace(PASS_STATUS,"").replace(FAIL_STATUS,""));
				// When no snapshot has that label, the table's most recent snapshot is kept.
				if(thisSnap!=null && thisSnap != snap)
					snap = thisSnap;
			}
		}
		
		return snap;
	}

	/**
	 * Opens the repository on the calling thread and selects its first depot. Failures are only
	 * logged.
	 */
	public void select(RepositoryProxy rp) {

		try {
			if (rp != null) {
				Repository repo = rp.open(AppFactory.getApp());
				if (repo.getNumDepots() > 0)
					select(new DepotProxy(repo.getDepotAt(0)));
			}
		} catch (Exception e) {
			HeadwayLogger.logStackTrace(e);
		}

	}

	public void select(DepotProxy dp) {

		try {
			if (dp != null) {
				// change the repository
				repositoryChooser.removeChangeListener(this);
				repositoryChooser.setRepositoryProxy(dp.rp);
				repositoryChooser.addChangeListener(this);

				// now locate the depot
				refreshDepots(dp.depotName);
			}
		} catch (Exception e) {
			HeadwayLogger.info(
					"Non-critical error on autoselect in DepotChooserPanel. Stack trace follows");
			HeadwayLogger.logStackTrace(e);
		}

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// repository chooser changed stuff
		refreshDepots((String)null);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// depot table has changed
		updateSnapshotList();
		fireSettingsChanged();
	}

	private void updateSnapshotList() {
		// Rebuilt on every table selection change. The combo then falls back to "(most recent)".
		snapshotCombo.removeAllItems();
		snapshotCombo.addItem("(most recent)");
		Depot dep = getSelectedDepot();
		if(dep != null) {
			for(int s=0; s<dep.getNumSnapshots(); s++) {
				Snapshot snap = dep.getSnapshotAt(s);
				// Each entry is the label plus a pass or fail suffix, e.g. "v2" plus " (fail)".
				snapshotCombo.addItem(snap.getLabel() + (snap.isGood() ? PASS_STATUS : FAIL_STATUS)); 
			}
		}
	}

	/**
	 * Reconnects the depot table to the repository in the repository chooser, selecting
	 * the named depot if one is given.
	 */
	private void refreshDepots(String latestSnapshot) {
		// Connecting finishes in the background. The resulting row selection fires again through
		// valueChanged.
		fireSettingsChanged();
		depotTable.connect(repositoryChooser.getRepositoryProxy(), latestSnapshot);
		fireSettingsChanged();
	}

	/** Reads the depots of the chosen repository again. */
	protected void refreshList() {
		refreshDepots(null);
	}

	/**
	 * Unlike setEnabled, this leaves the snapshot combo alone and also toggles the table header.
	 */
	public void setChooserEnabled(boolean enabled) {
		repositoryChooser.setEnabled(enabled);
		depotScroll.setEnabled(enabled);
		depotTable.setEnabled(enabled);
		depotTable.getTableHeader().setEnabled(enabled);
	}
}
