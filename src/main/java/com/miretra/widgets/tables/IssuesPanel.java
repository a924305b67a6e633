package com.miretra.widgets.tables;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.IssueRecord;
import com.miretra.util.IssueReport;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * A general purpose panel for displaying a multi-categorised list of issues
 * 
 */
public class IssuesPanel extends JPanel implements ActionListener {

	private final JComboBox categoryBox = new JComboBox();
	private final JLabel descriptionLabel = new JLabel(" ");
	/**
	 * true installs row highlighting.
	 */
	private final WidgetTable table = new WidgetTable(true);
	private IssueReport issues;

	/**
	 * Standard constructor
	 * 
	 * @param heading
	 *            a heading to be displayed at the top of the panel
	 */
	public IssuesPanel(String heading) {

		Box box = Box.createVerticalBox();

		SettingsPage.addRow(box, new Object[] { heading }, 20);
		SettingsPage.addRow(box, new Object[] { "Category: ", categoryBox }, 10);
		SettingsPage.addRow(box, new Object[] { "Description: ", descriptionLabel }, 20);
		SettingsPage.addRow(box, new Object[] { table.createScrollPane() }, 20);
		SettingsPage.addRow(box, new Object[] { null, new JButton(new CopyAllAction()) }, 0);

		setLayout(new BorderLayout());
		box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.add(box, BorderLayout.CENTER);

		// logic: when user selects a category, update the description label and table data
		categoryBox.addActionListener(this);

	}

	/**
	 * Sets the issues to be displayed in this panel
	 * 
	 * @param issues
	 *            an issues object
	 */
	public void setIssues(IssueReport issues) {

		// store underlying issues
		this.issues = issues;

		// add the categories to the combo box model
		categoryBox.removeAllItems();
		if (issues != null) {
			for (int i = 0; i < issues.getCategoryCount(); i++)
				categoryBox.addItem(issues.getCategory(i));
			// Selecting the first category shows it without the user having to pick one.
			if (categoryBox.getItemCount() > 0)
				categoryBox.setSelectedIndex(0);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		IssueReport.Category issue = (IssueReport.Category) categoryBox.getSelectedItem();
		if (issue != null) {
			// The html prefix makes the label render the description as HTML, so it can wrap and
			// carry markup.
			descriptionLabel.setText("<html>" + issue.getDescription());
			table.setModel(new IssueTableModel(issue));
		}
		else {
			// A single space, the same as at construction, keeps the label one line tall.
			descriptionLabel.setText(" ");
			table.setModel(null);
		}

	}

	/**
	 * A table model backed by an issue data
	 */
	private class IssueTableModel extends AbstractTableModel {

		/**
		 * Reads straight from the category. The header fixes the column count, and no header gives
		 * zero columns.
		 */
		final IssueReport.Category issue;

		IssueTableModel(IssueReport.Category issue) {
			this.issue = issue;
		}

		@Override
		public int getRowCount() {
			return issue.getRowCount();
		}

		@Override
		public int getColumnCount() {
			IssueRecord info = issue.getHeader();
			return info != null ? info.getValues().length : 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Every row must hold a value for each header column.
			return issue.getRow(rowIndex).getValues()[columnIndex];
		}

		@Override
		public String getColumnName(int column) {

			// Only called when a header exists, because getColumnCount returns 0 without one.
			return issue.getHeader().getValue(column);
		}
	}

	/**
	 * Copy all action
	 */
	private class CopyAllAction extends AbstractAction {

		CopyAllAction() {
			super("Copy all");
		}

		@Override
		public void actionPerformed(ActionEvent aEvt) {

			// With no issues set, nothing is copied and no message is shown.
			if (issues != null) {

				// output the issues to the system clipboard
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					issues.print(new PrintStream(baos));
					StringSelection selection = new StringSelection(baos.toString());
					// A null owner means no notice arrives when other content later replaces this.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);

					JOptionPane.showMessageDialog(table, "The issues data has been copied to your clipboard", "Copy", JOptionPane.INFORMATION_MESSAGE);

				} catch (Exception ex) {
					// Any failure, including an unavailable clipboard, is reported to the user and
					// logged.
					JOptionPane.showMessageDialog(table, "Error copying model to clipboard\n\n " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
					HeadwayLogger.logStackTrace(ex);
				}
			}
		}
	}

}
