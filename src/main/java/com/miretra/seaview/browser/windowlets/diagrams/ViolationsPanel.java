/*
 * Shows the dependencies recorded in runtime layerings as rows of a four-column table (From,
 * Weight, To, Diagram). Toolbar radio buttons choose between every layering in the tracker's
 * LayeringSet and only the tracker's selected diagram. refresh is the single rebuild path: it
 * collects ViolationRow objects, sorts them by their dependency text, updates the row and
 * weight-total labels, and hands the list to setItems. setItems swaps the table for a "No
 * violations found" label when the list is empty. The panel also serves as a SelectionSource,
 * turning selected rows into a ListSelection of the dependencies' entities. It can sit in a
 * non-modal dialog created on first use, and setPanelEnabled controls both the widgets and whether
 * refresh collects anything.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.foundation.layering.runtime.RuntimeDependency;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.selection.ListSelection;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionSource;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.TextTableCellRenderer;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.SelectionListener;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.NumberCellRenderer;
import com.miretra.widgets.tables.WidgetTable;
import com.miretra.widgets.tables.WidgetTableModel;
import com.miretra.widgets.clipboard.TableCopier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class ViolationsPanel extends JPanel implements SelectionSource, SelectionListener {

	/**
	 * These static, non-final headers are read when the columns are constructed in buildColumns,
	 * so changing them affects only panels created afterwards.
	 */
	public static String fromLabel = "From";
	public static String toLabel = "To";
	public static String weightLabel = "Weight";
	public static String diagramLabel = "Diagram";
	
	/**
	 * A panel holding the tool bar with the copy action button and the diagram choice.
	 */
	private JPanel toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	/**
	 * Created in the constructor before buildToolBar runs, because the toolbar button is built
	 * from its action.
	 */
	final CopyAction copyAction;
	
	final JLabel violationsLabel = new JLabel("Show violations in ");
	
	/**
	 * A scroll pane that contains the violations table.
	 */
	private final JScrollPane scrollPane;

	/**
	 * Shown in the CENTER slot in place of the scroll pane whenever setItems receives no rows.
	 */
	private final JLabel emptyLabel;
	
	/**
	 * The table model; its columns are defined in buildColumns().
	 * Each row represents a violation. 
	 */
	protected final WidgetTableModel model;
	private final WidgetTable table;
	
	/**
	 * Records which of scrollPane and emptyLabel currently sits in the CENTER slot; setItems swaps
	 * components only when this changes.
	 */
	private boolean showingTable = false;
	
	/**
	 * Created on the first showDialog call and reused afterwards.
	 */
	private JDialog dialog = null;
	
	private final String title;
	
	/**
	 * May be null; when set, it is told of every show and hide of the dialog.
	 */
	final VisibilityListener listener;
	
	final ActionFactory actionFactory;
	
	/**
	 * Supplies the layerings and the currently selected diagram.
	 */
	final DiagramSelectionTracker diagram;
	
	final RegionalController regionalController;
	
	private JRadioButton allDiagramsButton;

	private JRadioButton currentDiagramButton;
	
	/**
	 * When false, refresh passes null to setItems, so the empty label shows and nothing is
	 * collected.
	 */
	private boolean enabled = true;
	
	private JLabel rowCountLabel = new JLabel("(0)");
	private JLabel violationCountLabel = new JLabel("(0)");
	
	public ViolationsPanel(RegionalController root, com.miretra.foundation.layering.runtime.LayeringSet activeLayeringBag, DiagramSelectionTracker tracker, String se_title, VisibilityListener listener) {
		super(new BorderLayout());
		this.actionFactory = root.getController().getGuiContext().getActionFactory();
		this.title = se_title;
		this.listener = listener;
		this.diagram = tracker;
		this.regionalController = root;
		
		copyAction = new CopyAction();
		
		// The model must exist before buildColumns adds columns to it, and the columns are defined
		// before the table receives the model.
		model = new WidgetTableModel(false);
		// defines the columns
		buildColumns();
		table = new WidgetTable(true);	
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		scrollPane = new JScrollPane(table);
		scrollPane.setBackground(Color.WHITE);
		scrollPane.getViewport().setBackground(table.getBackground());
		
		// Starts true to match the scroll pane added next; setItems depends on this matching what
		// is on screen.
		showingTable = true;
		add(scrollPane, BorderLayout.CENTER);
		
		// Built now but added only when setItems sees an empty or null list.
		emptyLabel = new JLabel("<html>No violations found.</html>");
		emptyLabel.setBackground(Color.WHITE);
		emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		emptyLabel.setVerticalAlignment(SwingConstants.CENTER);
		emptyLabel.setOpaque(true);
		
		buildToolBar();
		add(toolPanel, BorderLayout.NORTH);
		
		// add context menu for tagging
		com.miretra.seaview.browser.common.BrowserMouseHandler menus = new com.miretra.seaview.browser.common.BrowserMouseHandler(root.getController());
		// Tag menu entries use this panel as their selection source, so they act on the entities
		// of the selected rows.
		menus.add(new com.miretra.seaview.browser.common.tagging.TagPopupMenuBuilder(root.getController(), this));
		new com.miretra.widgets.popup.PopupMenuInstaller(menus)
			.install(table);
	}
	
	private void buildToolBar() {
		toolPanel.setOpaque(false);
		toolPanel.setBorder(null);
		
		JToolBar tb = new JToolBar();
		tb.setOpaque(false);
		tb.setBorder(null);
		tb.setFloatable(false);
		
		AbstractButton b = regionalController.getController().getGuiContext().getButtonFactory().createButton(copyAction.getAction());
		b.setMargin(new Insets(0, 0, 0, 0));
		tb.add(b);
		
		tb.addSeparator();
		
		toolPanel.add(tb);
		toolPanel.add(violationsLabel);
		
		ActionButtonGroup group = new ActionButtonGroup(this);
		
		allDiagramsButton = new JRadioButton("all diagrams");
		group.addButton(allDiagramsButton, allDiagramsButton);
		toolPanel.add(allDiagramsButton);
		
		currentDiagramButton = new JRadioButton("current diagram");
		group.addButton(currentDiagramButton, currentDiagramButton);
		toolPanel.add(currentDiagramButton);
		
		toolPanel.add(Box.createGlue());
		
		toolPanel.add(violationCountLabel);
		toolPanel.add(rowCountLabel);
		
		// Starts in all-diagrams mode, so collectRows uses collectLayeringRows until the user
		// picks the current diagram.
		group.select(allDiagramsButton);
	}
	
	/**
	 * <p>Sets up the table columns for the violations table.</p>
	 * <p>
	 * Order of creation is the intended order for display.
	 * </p>
	 */
	protected void buildColumns() {
		// Columns are added to the model in the order From, Weight, To, Diagram, which is their
		// display order.
		FromColumn fromColumn = new FromColumn();
		fromColumn.setPreferredWidth(400);
		
		WeightColumn wc = new WeightColumn();
		wc.setPreferredWidth(40);
		
		ToColumn toColumn = new ToColumn();
		toColumn.setPreferredWidth(400);
		
		DiagramColumn dc = new DiagramColumn();
		dc.setPreferredWidth(80);
		
		model.addColumn(fromColumn);
		model.addColumn(wc);
		model.addColumn(toColumn);
		model.addColumn(dc);
	}

	/**
	 * Adds a mouse listener to the underlying table
	 * @param ml The listener to add
	 */
	@Override
	public void addMouseListener(MouseListener ml) {
		// Listeners go to the table rather than the panel, so clicks on rows reach callers with
		// table coordinates.
		table.addMouseListener(ml);
	}
	
	/**
	 * Returns the row objects in the order of getSelectedRows, or an empty list, never null, when
	 * nothing is selected.
	 */
	public List getSelectedEntries() {
		List selected = new ArrayList();
		int[] index = table.getSelectedRows();
		if(index!=null) {
			for(int j = 0; j < index.length; j++) {
				selected.add(table.getObjectAtRow(index[j]));
			}
		}
		return selected;
	}
	
	/**
	 * The model is updated first in every case. The panel then swaps components only on a
	 * transition: a showing table with null or empty items gives way to the label, and a showing
	 * label with one or more items gives way to the table.
	 */
	public void setItems(List items) {
		model.setRows(items);
		if(showingTable&&(items==null||items.size()==0)) {
			showingTable = false;
			remove (scrollPane);
			// BorderLayout places a component added without a constraint in CENTER, the slot the
			// scroll pane just left.
			add(emptyLabel);
			// The container's children changed after it may have been displayed, so layout and
			// painting must be redone explicitly.
			revalidate ();
			repaint();
		} else if(!showingTable&&items!=null&&items.size()>0) {
			showingTable = true;
			remove (emptyLabel);
			add(scrollPane);
			revalidate ();
			repaint();
		}
	}
	
	/**
	 * <p>Defines the diagram name column.</p>
	 */
	class DiagramColumn extends ColumnSpec {

		public DiagramColumn() {
			setHeader(diagramLabel);
			setValueClass(String.class);			
		}

		/**
		 * @return The name of the diagram that holds the associated dependency row
		 */
		@Override
		public Object computeValue(Object row) {
			// String.valueOf turns a null diagram name into the text "null" rather than leaving
			// the cell empty.
			if(row instanceof ViolationRow)
				return String.valueOf(((ViolationRow)row).diagramName);
			return null;
		}

		
	}
	
	/**
	 * <p>Defines the target column of the table.</p>
	 */
	class ToColumn extends ColumnSpec {

		public ToColumn() {
			setHeader(toLabel);
			setValueClass(String.class);
			// TODO - mapped cells?
			setCellRenderer(new TextTableCellRenderer(new NodeTextRenderer(regionalController.getController(), true, false)));
		}

		/**
		 * @return The resolved target of the associated dependency row, or the raw target if it cannot be resolved.
		 */
		@Override
		public Object computeValue(Object row) {
			if(row instanceof ViolationRow) {
				ViolationRow violationRow = (ViolationRow)row;
				
				// TODO - could also be a connection?
				HiViewObject dl = com.miretra.foundation.HiViewResolver.resolve(violationRow.link.getTarget());
				if (dl != null) return dl;
				return violationRow.link.getTarget();
			}
			return null;
		}

	}
	
	/**
	 * <p>Defines the source column of the table.</p>
	 */
	class FromColumn extends ColumnSpec {

		public FromColumn() {
			setHeader(fromLabel);
			setValueClass(String.class);
			setCellRenderer(new TextTableCellRenderer(new NodeTextRenderer(regionalController.getController(), true, false)));
		}

		/**
		 * @return The resolved source of the associated dependency row, or the raw source if it cannot be resolved.
		 */
		@Override
		public Object computeValue(Object row) {			
			if(row instanceof ViolationRow) {
				ViolationRow violationRow = (ViolationRow)row;
				// TODO - could also be a connection?
				HiViewObject sl = com.miretra.foundation.HiViewResolver.resolve(violationRow.link.getSource());
				if (sl != null) return sl;
				return violationRow.link.getSource();
			}
			return null;
		}
		
	}
	
	class WeightColumn extends ColumnSpec {

		public WeightColumn() {
			setHeader(weightLabel);
			setValueClass(Integer.class);
			setMinWidth(50);
			super.setCellRenderer(new NumberCellRenderer(NumberFormat.getIntegerInstance(), 0));
		}
		
		@Override
		public Object computeValue(Object row) {
			if(row instanceof ViolationRow) {
				ViolationRow violationRow = (ViolationRow)row;
				// Weight is boxed to match the column's Integer value class; rows of any other
				// type report 0.
				return new Integer(violationRow.link.getWeight());
			}
			return new Integer(0);
		}

	}

	/**
	 * Pairs one dependency with the name of the layering it came from. Ordering compares only the
	 * dependency's toString, so the same dependency listed under two diagrams compares equal.
	 */
	public class ViolationRow implements Comparable {
		
		final RuntimeDependency link;
		
		final String diagramName;
		
		public ViolationRow(RuntimeDependency link, String diagramName) {
			this.link = link;
			this.diagramName = diagramName;
		}
		
		public String toString() {
			return link.toString();
		}

		public int compareTo(Object other) {
			ViolationRow v = (ViolationRow)other;
			int s = toString().compareTo(v.toString());
			// Collapses the string comparison to -1, 0 or 1.
			return s > 0 ? 1 : s < 0 ? -1 : 0;
		}

	}
		
	private List collectLayeringRows() {
		// A null set skips the loop via its condition and yields an empty list with zero counts.
		LayeringSet layers = diagram.model;
		int violationCount = 0;
		List rows = new ArrayList();
		for(int i = 0; layers!=null && i < layers.getLayeringCount(); i++) {
			RuntimeLayering l = layers.getLayering(i);
			// The running weight total is threaded through addRows and returned updated.
			violationCount = addRows (rows, l, violationCount);
		}
		// Sorting uses ViolationRow.compareTo, which holds because addRows adds only ViolationRow
		// objects.
		Collections.sort(rows);
		// Rows and violations differ: two dependencies of weight 3 and 1 give "(2 rows)" and "(4
		// violations)".
		rowCountLabel.setText("(" + rows.size() + " rows)");
		violationCountLabel.setText("(" + violationCount + " violations)");
		return rows;
	}
	
	private List collectDiagramRows() {
		int violationCount = 0;
		List rows = new ArrayList();
		// With no selected diagram the list stays empty and both labels show zero.
		if(diagram.getSelectedElement()!=null) {
			violationCount = addRows (rows, diagram.getSelectedElement(), violationCount);
		}
		Collections.sort(rows);
		rowCountLabel.setText("(" + rows.size() + " rows)");
		violationCountLabel.setText("(" + violationCount + " violations)");
		return rows;
	}
	
	/**
	 * Each dependency from the layering becomes one row tagged with the layering's name, and its
	 * weight is added to the count; the new total is returned.
	 */
	private int addRows (List rows, RuntimeLayering l, int violationCount) {
		for (RuntimeDependency link : (List<RuntimeDependency>) (List) l.getAllDependencies()) {
			violationCount += link.getWeight();
			rows.add(new ViolationRow(link, l.getName()));
		}
		return violationCount;
	}
	
	private List collectRows() {
		if(allDiagramsButton.isSelected()) {
			return collectLayeringRows();
		} else {
			return collectDiagramRows();
		}
	}
	
	public void refresh() {
		// When disabled, null goes to setItems, which empties the model and shows the empty label.
		setItems(enabled ? collectRows() : null);
	}
	
	public void activate() {
		setPanelEnabled(true);
	}
	
	public void deactivate() {
		setPanelEnabled(false);
	}
	
	/**
	 * The null checks matter because dialog exists only after showDialog. Disabling also resets
	 * both count labels to zero, but enabling does not recompute them until the next refresh.
	 */
	public void setPanelEnabled(boolean b) {
		enabled = b;
		if(toolPanel!=null) toolPanel.setEnabled(enabled);
		if(scrollPane!=null) scrollPane.setEnabled(enabled);
		if(emptyLabel!=null) emptyLabel.setEnabled(enabled);
		if(table!=null) table.setEnabled(enabled);
		if(dialog!=null) dialog.setEnabled(enabled);
		if(allDiagramsButton!=null) allDiagramsButton.setEnabled(enabled);
		if(currentDiagramButton!=null) currentDiagramButton.setEnabled(enabled);
		if(rowCountLabel!=null) {
			rowCountLabel.setEnabled(enabled);
			if(!enabled) {
				rowCountLabel.setText("(0 rows)");
			}
		}
		if(violationCountLabel!=null) {
			violationCountLabel.setEnabled(enabled);
			if(!enabled) {
				violationCountLabel.setText("(0 violations)");
			}
		}
		if(copyAction!=null) {
			copyAction.getAction().setEnabled(enabled);
		}
		if(violationsLabel!=null) {
			violationsLabel.setEnabled(enabled);
		}
	}
	
	interface VisibilityListener {
		void visibilityChanged(boolean visible);
	}
	
	public boolean isDialogShowing() {
		if(dialog!=null&&dialog.isVisible()) return true;
		return false;
	}
	
	public void hideDialog() {
		if(isDialogShowing()) {
			dialog.setVisible(false);
		}
	}
	
	/**
	 * The dialog is built for the first owner only, and later owners are ignored. refresh runs
	 * before the dialog shows so its content is current.
	 */
	public void showDialog(JFrame owner) {
		if(dialog==null) {
			dialog = new ViolationsDialog(owner);
		}
		refresh();
		dialog.setVisible(true);
	}
	
	class ViolationsDialog extends JDialog {
		public ViolationsDialog(JFrame owner) {
			super(owner,
					title,
					false);
			// Sized to 80% of the owner's width and 60% of its height, so a 1000x800 owner gives
			// an 800x480 dialog.
			setSize((int)(getOwner().getWidth()*0.8), (int)(getOwner().getHeight()*0.6));
			setLocationRelativeTo(getOwner());
			DialogDecorator.decorate(this);
			
			getContentPane().setLayout(new BorderLayout());
			// Adding the panel here removes it from any container that held it before, as Swing
			// allows only one parent.
			getContentPane().add(ViolationsPanel.this, BorderLayout.CENTER);
		}
		
		/**
		 * Overridden so every show or hide, including one from hideDialog, moves focus to the
		 * table on show and notifies the listener.
		 */
		public void setVisible(boolean b) {
			super.setVisible(b);
			if(b) {
				table.grabFocus();
			}
			if(listener!=null) listener.visibilityChanged(b);
		}
	}
	
	@Override
	public void onSelect(Object obj) {
		refresh();
	}
	
	public class CopyAction extends BoundActionHandler {
		
		public CopyAction() {
			// TODO - this literal
			super(actionFactory.createAction("Copy items to clipboard...", "copy.gif"));
		}
		
		@Override
		public void perform(Action e) {
			// Copies the table to the clipboard, then confirms with a dialog parented on this
			// panel.
			new TableCopier(table, "Copy to clipboard")
				.copy();
			JOptionPane.showMessageDialog(ViolationsPanel.this, 
				// TODO - this literal
				"Violations list copied to clipboard.",
				// TODO - this literal
				"Copied...", JOptionPane.INFORMATION_MESSAGE);
		}
			
	}
	
	@Override
	public Selection getSelection() {
		List selected = getSelectedEntries();
		List entities = new ArrayList();
		for (Iterator iter = selected.iterator(); iter.hasNext();) {
			ViolationRow onelist = (ViolationRow) iter.next();
			entities.add(onelist.link.entity);
		}
		return new ListSelection(entities);
	}
	
	@Override
	public String getSelectionLabel() {
		// No label or description is supplied for this source; both methods return null.
		return null;
	}
	
	@Override
	public String getSelectionDescription() {
		return null;
	}

}
