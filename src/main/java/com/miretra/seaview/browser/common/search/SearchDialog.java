/*
 * Modeless dialog that runs a pattern search over the regional controller's hi view and lists the
 * matching nodes. Search or Enter starts a PatternSearch on a background thread. Progress
 * callbacks, posted to the event queue, and property-change events update the progress bar, the
 * status label and the result table. Double-clicking a result broadcasts navigation to it, and the
 * table's popup offers go-to and tag actions with this dialog as their SelectionSource. Model
 * callbacks clear the results when the project is closed, modified or tagged, and Cancel either
 * interrupts a running search or hides the dialog.
 */
package com.miretra.seaview.browser.common.search;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.seaview.browser.common.GoToMenuBuilder;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.columns.ItemColumn;
import com.miretra.seaview.browser.common.columns.NodeTextColumn;
import com.miretra.seaview.browser.common.columns.ResultModel;
import com.miretra.seaview.browser.common.tagging.TagPopupMenuBuilder;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.selection.ListSelection;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionSource;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.tables.WidgetTable;
import com.brivimex.api.search.PatternSearch;
import com.brivimex.api.search.ProgressListener;
import com.brivimex.api.search.SearchTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SearchDialog extends JDialog implements ModelListener, SelectionSource,
		ActionListener, KeyListener, PropertyChangeListener {

	private JTextField searchField = new JTextField(50);
	private JCheckBox caseSensitiveBox = new JCheckBox("Case Sensitive");
	private final JLabel hintLabel = new JLabel(
			" *  = any string, \\w = one char, \\w+ = one word ");
	private JButton searchButton = new JButton("Search");
	private JButton cancelButton = new JButton("Cancel");
	private JLabel statusLabel = new JLabel("");
	private WidgetTable resultTable = new WidgetTable(true);
	private JScrollPane scrollPane;

	private ResultModel resultModel = new ResultModel();
	private BrowserController browser;
	private BrowserMouseHandler controller;
	private JProgressBar progressBar;
	/**
	 * Current task; set to null by project close, modify and tag, which is why the progress
	 * runnable and propertyChange check it before use.
	 */
	private SearchTask search;
	/**
	 * Always the inverse of the controls' enabled state, as set by setControlsEnabled; Cancel uses
	 * it to choose between interrupting and hiding.
	 */
	private boolean searching = false;
	private Thread searchThread;
	private final Dimension minimumSize = new Dimension(516, 200);
	/**
	 * Text of the last search started, the source of getQuery and getLabel; null until the first
	 * search.
	 */
	private StringBuilder searchText;
	protected final RegionalController regionalController;

	public SearchDialog(BrowserController browser, JFrame parent) {
		super(parent, "Search Item");
		browser.addModelListener(this);
		setVisible(false);
		super.setResizable(true);
		setMinimumSize(minimumSize);
		// super.setVisible is called directly, skipping this class's override and its focus
		// request, since the search field is not laid out yet.
		super.setVisible(true);
		this.browser = browser;
		this.progressBar = new JProgressBar();

		// Placed at a quarter of the parent's centre coordinates: a parent centred at (800, 600)
		// puts the dialog at (200, 150).
		Rectangle d = parent.getBounds();
		this.setLocation((int) (d.getCenterX()) / 4,
				(int) (d.getCenterY()) / 4);

		buildLayout();

		searchButton.addActionListener(this);
		cancelButton.addActionListener(this);
		searchField.addKeyListener(this);

		// create the listeners that control the table
		this.controller = new BrowserMouseHandler(browser);
		controller.addHandler(new GoToMenuBuilder(browser));
		// The tag builder receives this dialog, so tagging acts on getSelection, the selected
		// result rows.
		controller.addHandler(new TagPopupMenuBuilder(browser, this));
		controller.installOn(resultTable);
		regionalController = browser.getRegionalController();
		new SearchResultView(controller).install(resultTable);

		resultTable
				.getSelectionModel()
				.setSelectionMode(
						javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		resultTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				SearchDialog.this.onResultClicked(e);

			}

		});
		// add the search column that shows the node context
		resultModel.addColumn(new NodeTextColumn(new NodeTextRenderer(browser,
				true, true)));

		// finally a broadcasting column to apply our selection as notes
		resultModel.addColumn(new ItemColumn());
		// Set after both columns are added; onResultClicked relies on column 0 yielding the node.
		resultTable.setModel(resultModel);
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		// install our macros to close the dialog
		DialogDecorator.decorate(this);
	}

	public Dimension getMinimumSize() {
		return minimumSize;
	}

	public void buildLayout() {
		Container container = this.getContentPane();
		container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));

		JPanel searchPanel = new JPanel(new BorderLayout());
		// Relative BorderLayout constraints: "First" is the top, "After" the trailing side and
		// "Last" the bottom under left-to-right orientation.
		searchPanel.add("First", searchField);
		JPanel buttonPanel = new JPanel();
		hintLabel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.add(hintLabel);
		buttonPanel.add(caseSensitiveBox);
		buttonPanel.add(searchButton);
		buttonPanel.add(cancelButton);
		searchPanel.add("After", buttonPanel);
		searchPanel.add("Last", progressBar);

		// The height cap of 100 keeps the search panel short so the box layout gives the extra
		// height to the results panel.
		searchPanel.setMaximumSize(new Dimension(32767, 100));
		searchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		searchPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createRaisedBevelBorder(), "Matching expression"));

		statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		scrollPane = resultTable.createScrollPane();
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		JPanel results = new JPanel();
		results.setLayout(new BoxLayout(results, BoxLayout.PAGE_AXIS));
		results.add(statusLabel);
		results.add(scrollPane);
		results.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Search Result"));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));

		panel.add(searchPanel);
		panel.add(results);

		container.add(panel);

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JButton) {
			JButton b = (JButton) e.getSource();
			if (b == cancelButton) {
				// Controls stay disabled after an interrupt until a FINISHED property change
				// arrives through propertyChange.
				if (searching) {
					searchThread.interrupt();
				} else {
					this.setVisible(false);
				}
			} else if (b == searchButton) {
				runSearch();
			}
		}
	}

	private void runSearch() {
		try{
			// Controls are disabled first, which also sets searching, so Cancel turns into Stop
			// for the whole run.
			this.setControlsEnabled(false);
			searchText = new StringBuilder(searchField.getText());
			search = new PatternSearch(browser.getRegionalController().getHiView(),
					searchText.toString(), caseSensitiveBox.isSelected());
			search.setProgressListener(new SearchProgressListener());
	
			search.getChangeSupport().addPropertyChangeListener(this);
			progressBar.setVisible(true);
			progressBar.setValue(0);
			// The bar's maximum is the number of items searched; the progress listener advances it
			// by one per callback.
			progressBar.setMaximum(search.getItems().size());
			searchThread = new Thread(search);
			searchThread.start();
		} catch(Exception e){
			// If a task object exists, FINISHED is fired on it so propertyChange hides the bar and
			// re-enables the controls; otherwise the controls are re-enabled directly.
			if (search != null) {
				search.getChangeSupport().firePropertyChange(PatternSearch.FINISHED, false, true);
			} else {
				setControlsEnabled(true);
			}
		}

	}

	private void setControlsEnabled(boolean flag) {
		searching = !flag;
		caseSensitiveBox.setEnabled(flag);
		searchButton.setEnabled(flag);
		searchField.setEnabled(flag);

		if (flag) {
			cancelButton.setText("Cancel");
		} else {
			cancelButton.setText("Stop");
		}

	}

	/**
	 * A new instance is made for each search, so count restarts at 0. onProgress ignores its
	 * arguments and posts this runnable, keeping all Swing updates on the event thread.
	 */
	class SearchProgressListener implements ProgressListener, Runnable {
		private int count = 0;

		public void onProgress(int i, int total) {
			EventQueue.invokeLater(this);
		}

		public void run() {
			// The bar counts callbacks rather than using the reported index: with a maximum of
			// 200, the 51st run sets 50 and shows "Searching 25% Completed".
			progressBar.setValue(count++);
			progressBar.setString("Searching "
					+ ((int) (progressBar.getPercentComplete() * 100))
					+ "% Completed");
			// A project change may clear search between posting and running; the status and
			// results are then left untouched.
			if (search == null) {
				return;
			}
			statusLabel.setText(" " + search.getResults().size()
					+ " matches found. " + search.getStatusText());
			refreshResults();
		}

	}

	private void onResultClicked(MouseEvent e) {
		// Only a left double click acts; the node comes from the selected row's first column.
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
			JTable table = (JTable) e.getSource();

			HiViewObject node = (HiViewObject) table.getModel().getValueAt(
					table.getSelectedRow(), 0);
			if (node.getViewId() == browser.getRegionalController().getHiView()) {
				BrowserEvent event = new BrowserEvent(table, node);
				browser.getRegionalController().broadcastNavigation(event);
			} else {
				// Reached when the node belongs to another view. OK_CANCEL_OPTION returns
				// OK_OPTION, which equals YES_OPTION, so pressing OK reruns the search.
				if (JOptionPane
						.showConfirmDialog(
								scrollPane,
								"Unexpected error occured try searching using wild cards.",
								"Search error", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
					runSearch();
				}
			}
		}

	}

	private void refreshResults() {
		// Calls made through this method are serialized on the model's lock; both callers check
		// that search is not null first.
		synchronized (resultModel) {
			resultModel.setResults(search.getResults());
		}
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			searchField.requestFocusInWindow();
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// Registered only on the search field, so Enter and Escape act while it has focus.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			runSearch();
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			setVisible(false);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void propertyChange(PropertyChangeEvent e) {

		if (PatternSearch.RESULTS_CHANGED.equals(e.getPropertyName()) && search != null) {
			refreshResults();

			statusLabel.setText(" " + search.getResults().size()
					+ " matches found. " + search.getStatusText());
		}
		if (PatternSearch.FINISHED.equals(e.getPropertyName())) {
			// The new value true hides the bar; runSearch's fallback fires false to true for
			// exactly this.
			progressBar.setVisible(!(Boolean) e.getNewValue());
			setControlsEnabled(true);
		}
	}

	public void onProjectOpened(ModelLoader loader) {

	}

	/**
	 * The query text is kept here and on modify; only onProjectTagged also clears the search
	 * field.
	 */
	public void onProjectClosed(ModelLoader loader) {
		search = null;
		resultModel.setResults(new ArrayList());
		statusLabel.setText("");
	}

	public void onComparisonChanged(ModelLoader loader, Snapshot snapshot) {

	}

	public void onProjectSaved(ModelLoader loader) {
		resultTable.updateUI();

	}

	public void onProjectModified(ModelLoader loader) {
		search = null;
		resultModel.setResults(new ArrayList());
		statusLabel.setText("");

	}

	public void onProjectRefreshed(ModelLoader loader) {

	}

	public void onSelectionChanged(FrameElement event) {
	}

	public void onProjectTagged(ModelLoader loader) {
		search = null;
		resultModel.setResults(new ArrayList());
		searchField.setText("");
		statusLabel.setText("");

	}

	/**
	 * Builds the selection from every selected row in index order; an empty table selection gives
	 * an empty ListSelection.
	 */
	public Selection getSelection() {
		int lead = this.resultTable.getSelectionModel()
				.getLeadSelectionIndex();
		this.resultTable.getObjectAtRow(lead);
		int e[] = this.resultTable.getSelectedRows();

		List d = new ArrayList();
		for (int i = 0; i < e.length; i++) {
			int x = e[i];
			HiViewObject hvo = (HiViewObject) this.resultTable
					.getObjectAtRow(x);
			d.add(hvo);
		}

		return new ListSelection(d);
	}

	/**
	 * Null before the first search has started.
	 */
	public final String getQuery() {
		return searchText == null ? null : searchText.toString();
	}
	public String getLabel() {
		return getQuery();
	}

	public String getDetail() {
		return null;
	}

}
