package com.miretra.tools.build;

import com.miretra.brands.Branding;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.miretra.widgets.filepicker.FilePickerPanel;
import com.miretra.widgets.wizard.WizardPanel;

/**
 * This panel presents the user will all operations that can be run as part of 
 * the headless task.
 * <br/>
 * The user must be able to add any operations and if the operation is configurable then
 * the user must be able to alter the defaults.
 *
 */
public class BuildWizardPanel extends WizardPanel implements ListSelectionListener, Action {

	private static final long serialVersionUID = -4593318222618913759L;

	/**
	 * The operations that could be applied to the model.
	 */
	private List operations=new ArrayList();

	/**
	 * THe table model shows the list of operations and allows selection one operation and editing
	 * the values associated with that operation.
	 * The operation can also be chosen not to be invoked.
	 */
	private JTable table;

	/**
	 * THe placeholder for each operation's preferences.
	 */
	JPanel settingsPanel=new JPanel(new BorderLayout());

	private Operation currentOperation;

	/**
	 * Must be set through setContext before applyOperations or finish, both of which dereference
	 * it.
	 */
	private HeadlessConfig context;

	private FilePickerPanel sourceChooser;

	/**
	 * In a MessageFormat pattern, single quotes mark literal text and are themselves dropped, so
	 * the face value is emitted without quotes.
	 */
	private static final MessageFormat TITLE_FORMAT=
			new MessageFormat(
			"<html><body>" +
					"<font face='Arial' weight=100>" +
					"{0}" );

	/**
	 * Evaluated once when the class loads, so the brand name is fixed from then on.
	 */
	static final Object[] TITLE_ARGS =
		new Object[]{"<center><i><font color=blue>" + Branding.getBrand().getAppName() +
				"</i> Build Configuration Wizard: <font color=magenta>Select " +
				"Operations"};

	/**
	 * Set after the first applyOperations, so stored settings are loaded only once. Later passes
	 * only call prepare.
	 */
	private boolean finished=false;
	/**
	 * Constructor for BuildWizardPanel.
	 */
	public BuildWizardPanel() {
		this(false);
	}

	/**
	 * Allow the isDoubleBuffered to be specified.
	 * @param dubbleBuffered
	 */
	public BuildWizardPanel(boolean dubbleBuffered) {
		super(dubbleBuffered);
		this.setLayout(new BorderLayout(8,8));

		settingsPanel.setBorder(BorderFactory.createEtchedBorder());
		settingsPanel.setLayout(new BorderLayout());


		// Table row indices are used directly as indices into this list, so its order is the row
		// order. The first entry is shown initially.
		operations.add(new CheckArchitectureOperation());
		operations.add(new CheckXsOperation());
		operations.add(new ReportXsOperation());
		operations.add(new ReportMetricsOperation());
		operations.add(new ReportArchitectureOperation());
		operations.add(new ReportDependenciesOperation());
		operations.add(new ReportActionsOperation());

		this.currentOperation=(Operation)operations.get(0);

		JPanel panelButton=new JPanel();
		panelButton.setBackground(Color.white);
		panelButton.setLayout(new BoxLayout(panelButton, BoxLayout.PAGE_AXIS));
		panelButton.setBorder(BorderFactory.createTitledBorder("Settings"));
		table=new JTable(new OperationTableModel(operations));
		table.setTableHeader(null);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Registered before the changeSelection call below, so that call already runs valueChanged
		// for row 0.
		table.getSelectionModel().addListSelectionListener(this);
		table.getColumnModel().getColumn(0).setPreferredWidth(16);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);

		table.changeSelection(0,0,false,false);

		settingsPanel.add(currentOperation.getPanel());

		table.setPreferredSize(new Dimension(160,200));
		panelButton.add(table);
		add (panelButton,BorderLayout.BEFORE_LINE_BEGINS);
		add(settingsPanel,BorderLayout.CENTER);

	}


	@Override
	public String getHeading() {
		return TITLE_FORMAT.format(TITLE_ARGS);
	}


	@Override
	public String getInstructions() {
		return "Please select the operations you would like to perform and the "+
		"relevant parameters for each operation. For more information consult the "+Branding.getBrand().getAppName()+" Help [add url].";
	}

	/**
	 * THe settings for this build.
	 */
	@Override
	public void setContext(Object context) {
		// Any other type fails here with a ClassCastException.
		this.context=(HeadlessConfig)context;
	}

	/**
	 * This is called by the wizard so the user will be able to choose operations and alter the defaults where
	 * applicable. The stored settings are only loaded the first time.
	 * @see com.miretra.widgets.wizard.WizardPanel#applyOperations()
	 */
	@Override
	public void applyOperations() {

		for (Iterator i=operations.iterator();i.hasNext();) {
			Operation operation=(Operation) i.next();

			// prepare runs on every pass. Output paths loaded on the first pass are therefore
			// replaced by defaults on later passes.
			operation.prepare(context);
			if (!finished)
				operation.loadSettings(context);

		}
		finished=true;
	}

	/**
	 * @see com.miretra.widgets.wizard.WizardPanel#getTypeName()
	 */
	@Override
	public String getTypeName() {
		return null;
	}

	/**
	 * This will visit all of the operations and check to see if they are
	 * applied then it will ask that operation to write itself to an XML
	 * element.
	 * 
	 * @see com.miretra.widgets.wizard.WizardPanel#finish(java.lang.Object)
	 */
	@Override
	public boolean finish(Object obj) {

		for (Iterator i=operations.iterator();i.hasNext();) {
			Operation operation=(Operation) i.next();
			// All operations are validated before any is written. The first invalid one shows its
			// message and leaves the config unchanged.
			if (!operation.isValid()) {
				JOptionPane.showMessageDialog(BuildWizardPanel.this,operation.getValidationError());
				return false;
			}
		}
		boolean atLeastOne=false;
		for (Iterator i=operations.iterator();i.hasNext();) {
			Operation operation=(Operation) i.next();
			// For operations built on AbstractOperation, each toElement call rebuilds and returns
			// the same element instance, so the calls here write identical content.
			if (operation.getApplied() && operation.toElement()!=null) {
				// first remove the operation by that name and then add a new one
				// this will safely update the core document and allow the user to tinker without having to
				// save / reopen the doc.
				context.removeOperation(operation.toElement());
				context.addOperation(operation.toElement());
				atLeastOne=true;
			}

		}
		// False when no operation is applied, even if all passed validation.
		return atLeastOne;
	}

	/**
	 * When the operation selection changes then we need to swap out the settings panel.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (table.getSelectedRow()<0)
			return;
		settingsPanel.remove(currentOperation.getPanel());
		settingsPanel.revalidate();
		currentOperation=(Operation)operations.get(table.getSelectedRow());
		settingsPanel.add(currentOperation.getPanel(),BorderLayout.CENTER);
		settingsPanel.revalidate();
		settingsPanel.repaint();
	}

	/**
	 * Clears the selection and shows the settings of the first operation.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		table.clearSelection();
		settingsPanel.remove(currentOperation.getPanel());
		settingsPanel.revalidate();
		currentOperation=(Operation)operations.get(0);
		settingsPanel.add(currentOperation.getPanel(),BorderLayout.CENTER);
		settingsPanel.revalidate();
		settingsPanel.repaint();
	}

	/**
	 * Name of action.
	 * @see javax.swing.Action#getValue(java.lang.String)
	 */
	public Object getValue(String key) {
		// Only Action.NAME has a value.
		if (key.equals(Action.NAME)) {
			return "General";
		} else {
			return null;
		}
	}

	public void putValue(String key, Object value) {}

 }
