/*
 * Lets the user pick a scope node, splits it into levels shown as table rows, and shows the
 * selected level's contents in two tabbed tables. A scope change or a structural model change
 * starts a SliceRefresher, which runs a TanglesTask through the session's job runner. That task
 * builds the LayerInfo rows with the Leveller kept in slicer, and the results are put into the
 * table on the Swing thread. Row selections go through the bouncer to eventBounced, which
 * refreshes the row and updates the tabs. Tab selections are then sent to the desktop as
 * navigation events carrying a LevelSelection.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.hiView.Leveller;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.browser.common.NoSelection;
import com.miretra.seaview.browser.common.ScopeSelector;
import com.miretra.seaview.browser.slices.LevelInfo;
import com.miretra.seaview.browser.slices.LevelSelection;
import com.miretra.seaview.browser.windowlets.BasicWindowlet;
import com.miretra.seaview.browser.windowlets.SelectionListenerAdapter;
import com.miretra.util.jobs.Job;
import com.miretra.util.jobs.TaskMessage;
import com.miretra.util.threads.BackgroundTask;
import com.miretra.widgets.EventBouncer;
import com.miretra.widgets.SwingThread;
import com.miretra.widgets.dialogs.ErrorDialog;
import com.miretra.widgets.providers.DefaultProvider;
import com.miretra.widgets.table.LabelHeaderRenderer;
import com.miretra.widgets.table.ScrollableTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom2.Element;

/**
 * Windowlet for selecting a slice of the chosen scope and showing its
 * tangles and clusters.
 */
public class LevelsWindowlet extends BasicWindowlet implements ListSelectionListener,
		ChangeListener, EventBouncer.Listener {

	final private JPanel panel3;
	final private ScopeSelector scopeSelector;
	final private ScrollableTable sliceTable;
	final private LevelTableModel tableModel;
	final private TabPanelBase sliceTabs;
	final private EventBouncer selectionBouncer;

	/**
	 * Created the first time TanglesTask needs it, kept for later refreshes, and set back to null
	 * when the scope selector has no node.
	 */
	private Leveller slicer;

	public LevelsWindowlet(RegionalController controller, Element e)
			throws Exception {

		super(controller, e);

		this.scopeSelector = new ScopeSelector(controller, "Scope:");
		// The initial scope is looked up by the name "module" in the session's scope factory.
		this.scopeSelector.setScope(this.browser.getSession().getModelSettings()
				.getScopeFactory().forName("module"));
		this.scopeSelector.setBorder(BorderFactory.createEmptyBorder(3, 1, 3,
				0));
		this.scopeSelector.addChangeListener(this);

		// slice table
		this.sliceTable = new ScrollableTable(false);

        new DefaultProvider().install(this.sliceTable);

		this.sliceTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		// Asks for a viewport 1000 pixels wide and six rows tall.
		this.sliceTable.setPreferredScrollableViewportSize(new Dimension(1000,
				this.sliceTable.getRowHeight() * 6));
		this.tableModel = new LevelTableModel(new LevelTableConfig(
				this.browser, e));
		this.sliceTable.setModel(this.tableModel);
		this.sliceTable.getSelectionModel().addListSelectionListener(this);

		// slice tabs
		this.sliceTabs = new SliceTabs();

		// panel 1
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(3, 1, 5, 1));
		panel.add(this.scopeSelector, BorderLayout.NORTH);
		panel.add(this.sliceTable.getScrollPane(), BorderLayout.CENTER);
		this.sliceTable.getTableHeader().setDefaultRenderer(
				new HeaderRenderer());

		// panel 2
		this.panel3 = new JPanel(new java.awt.BorderLayout());
		this.panel3.add(panel, BorderLayout.NORTH);
		this.panel3.add(this.sliceTabs, BorderLayout.CENTER);

		// valueChanged passes table selection events through this bouncer, which delivers them to
		// eventBounced.
		this.selectionBouncer = new EventBouncer(100);

		// link table selection to providers
        this.providers.addProvider(new DefaultProvider());
		this.providers.addComponent(this.sliceTable);

	}

	public String getDefaultTitle() {
		return "Slice selector";
	}

	public Component getContent() {
		return this.panel3;
	}

	@Override
	public HiSelection getHiSelection() {
		// Returns no selection; this windowlet reports selections through the navigation events
		// sent from SliceTabs.
		return null;
	}

	@Override
	protected void onOpen(ModelContext newContext) {
		this.scopeSelector.modelOpened(newContext);
	}

	@Override
	protected void onClose(ModelContext model) {
		this.scopeSelector.modelClosed(model);
	}

	@Override
	protected void onRefresh(ModelContext model, ViewUpdate update) {

		// repaint the scope combo
		this.scopeSelector.modelUpdated(model, update);

		// A structural change rebuilds every row in the background. A content change only marks
		// the rows dirty and refreshes the selected one; any other row is refreshed later, when
		// eventBounced selects it.
		if (update.hasStructureChanged()) {
			this.refreshTangles();
		} else if (update.hasContentChanged()) {

			for (int i = 0; i < this.tableModel.getRowCount(); i++)
				((LayerInfo) this.tableModel.getRow(i)).markDirty();

			LayerInfo row = this.getSelectedSlice();
			if (row != null)
				row.refresh();

		}

	}

	// //////////////////////////////////////////////////////////
	// EVENTS
	// //////////////////////////////////////////////////////////

	public void navigated(NavigationEvent event) {
	}

	public void stateChanged(ChangeEvent e) {

		if (e.getSource() instanceof ScopeSelector) {
			this.refreshTangles();
		}
	}

	public LayerInfo getSelectedSlice() {
		try {
			// With no selected row the index is -1, and any exception from getRow or from the cast
			// is turned into a null result.
			return (LayerInfo) this.tableModel.getRow(this.sliceTable
					.getSelectedRow());
		} catch (Exception e) {
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////
	// LISTENER METHODS
	// ////////////////////////////////////////////////////////////

	public void valueChanged(ListSelectionEvent e) {
		this.selectionBouncer.bounce(e, this, true);
	}

	public final void eventBounced(Object theEvent) {

		// update and get the selected slice
		LayerInfo sInfo = this.getSelectedSlice();
		// When no row is selected, null is passed to showLevel so the tabs show no level.
		LevelInfo levelInfo = sInfo == null ? null : sInfo.levelInfo;
		if (sInfo != null)
			sInfo.refresh();

		// update structure tabs
		this.sliceTabs.showLevel(levelInfo);

	}

	private void refreshTangles() {
		// The SliceRefresher constructor does all the work: it clears the table or starts the
		// computation.
		new LevelsWindowlet.SliceRefresher();
	}

	// ////////////////////////////////////////////////////////////
	// INNER CLASSES
	// ////////////////////////////////////////////////////////////

	/**
	 * Tab panel with the tables for the selected slice.
	 */
	private class SliceTabs extends TabPanelBase {

		SliceTabs() {

			// forward selections in both tables
			for (int i = 0; i < 2; i++) {

				// Selections in both of TabPanelBase's tables are forwarded to the windowlet and
				// linked to its providers.
				this.tables[i].getSelectionModel().addListSelectionListener(
						new SelectionListenerAdapter(LevelsWindowlet.this, false));

				providers.addComponent(this.tables[i]);
			}

		}

		// ////////////////////////////////////////////////////////////
		// SELECTION
		// ////////////////////////////////////////////////////////////

		@Override
		protected void onSelectionChanged() {

			// A selected item is used as a LevelSelection and given the selected slice's
			// nextLevel. With nothing selected, NoSelection is sent instead.
			Object select = this.getSelectedItem();
			if (select != null) {
				((LevelSelection) select).setLevel(getSelectedSlice().nextLevel);
			} else {
				select = NoSelection.instance();
			}

			// The navigation event carries only a selection and no node.
			desktop.navigate(new NavigationEvent(this, null, null,
					select));

		}
	}

	final private class HeaderRenderer extends LabelHeaderRenderer {
		HeaderRenderer() {
			super(sliceTable.getTableHeader());
		}

		@Override
		protected void formatLabel(JLabel label, Object value, int column) {
			// Column 0 is left-aligned and every other column is centered.
			if (column == 0)
				label.setHorizontalAlignment(SwingConstants.LEFT);
			else
				label.setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	/**
	 * Background computation of the tangles and clusters for a given model node.
	 */
	private class TanglesTask extends Job {

		final ModelNode node;

		TanglesTask(ModelNode node) {
			super("Calculating tangles and clusters", false, false);
			this.node = node;
		}

		@Override
		protected Object doInBackground() throws Exception {

			// The message is shown while the levels are computed and is removed just before the
			// result is returned.
			TaskMessage m = new TaskMessage(this, this.getTitle());
			addMessage(m);

			// create
			if (slicer == null) {
				slicer = new Leveller(this.node
						.getContext(), browser.getSession().getModelSettings()
						.getCollaborationSlicer());
			}

			// calculate
			LayerInfo[] levelInfo = LayerInfo.createAll(slicer,
					this.node);

			removeMessage(m);

			return levelInfo;
		}
	}

	/**
	 * Recomputes the slices of the selected scope in the background.
	 */
	private class SliceRefresher extends BackgroundTask {

		final ModelNode scope;

		SliceRefresher() {
			// The scope is captured when the refresher is built. A null scope clears the table at
			// once and starts nothing.
			this.scope = scopeSelector.getSelectedNode();
			if (this.scope == null) {
				tableModel.clear();
				slicer = null;
			} else {
				this.start();
			}
		}

		@Override
		protected void calculate() {
			try {

				// start background job
				TanglesTask tt = new TanglesTask(this.scope);
				// The job runner returns the result of TanglesTask.doInBackground, which is the
				// LayerInfo array.
				final LayerInfo[] layerInfoArray = (LayerInfo[]) browser
						.getSession().getJobRunner().run(tt);

				// display
				SwingThread.invokeLater(new BackgroundTask() {
					@Override
					protected void calculate() throws Exception {

						tableModel.setLevels(layerInfoArray);

						if (tableModel.getRowCount() >= 1) {
							// Selects the second-to-last row: 5 rows select row 3, and a single
							// row selects row 0.
							int rowToSelect = Math.max(0, tableModel
									.getRowCount() - 2);
							sliceTable.getSelectionModel()
									.setSelectionInterval(rowToSelect,
											rowToSelect);
							// Scrolls to the row after the selected one so that it is visible too.
							sliceTable
									.scrollRectToVisible(sliceTable
											.getCellRect(rowToSelect + 1, 0,
													true));
							// Picks the second-to-last tab in the same way, for example tab 1 of
							// 3.
							int tabToSelect = Math.max(0,
									sliceTabs.getTabCount() - 2);
							// When the selected row's level has an empty graph, the first tab is
							// shown instead.
							if (((LayerInfo) tableModel.getRow(rowToSelect)).levelInfo.levelGraph.isEmpty())
								sliceTabs.setSelectedIndex(0);
							else
								sliceTabs.setSelectedIndex(tabToSelect);
						}

					}
				});

			} catch (final Exception e) {
				// Any failure is reported in an error dialog over the main frame, shown through
				// SwingThread.invokeLater.
				SwingThread.invokeLater(new BackgroundTask() {
					@Override
					protected void calculate() throws Exception {
						ErrorDialog diag = new ErrorDialog(
								getDefaultTitle(), browser
										.getWidgetFactory().getMainFrame());
						diag.showError(
								"Error calculating tangles and clusters info",
								e);
					}
				});
			}

		}

	}
}
