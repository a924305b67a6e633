/*
 * Shows a project's runner options in an editable property table as one wizard page, and passes
 * values in both directions between the table and the wizard's AnyProjectSettings. init fills the
 * cells from the incoming settings and, when enabled, from stored "last-" options. commitTo ends
 * any open edit, validates through checkSettings and only then writes every cell back to the
 * settings and the stored options. checkSettings also switches the copy action on or off, so the
 * copy and clear buttons both go through it. Property changes from the shared ParameterTableModel
 * are logged and trigger updateState.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.RunnerContext;
import com.miretra.flavor.RunnerDefinition;
import com.miretra.flavor.RunnerOption;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.properties.Options;
import com.miretra.widgets.actions.ActionButton;
import com.miretra.widgets.dialogs.ErrorDialog;
import com.miretra.widgets.properties.BooleanProperty;
import com.miretra.widgets.properties.Property;
import com.miretra.widgets.properties.PropertyListener;
import com.miretra.widgets.properties.PropertyTable;
import com.miretra.widgets.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectParamsPanel extends WizardPage implements PropertyListener, ListSelectionListener {

	/**
	 * Its root's name forms the stored-option keys and titles the description; it also builds the
	 * command line that gets copied.
	 */
	final RunnerDefinition spec;

	private final PropertyTable table;
	
	private final ParameterTableModel paramModel;
	private final CopyCommandAction copyAction;
	private final ClearValuesAction clearAction;
	
	
	/**
	 * Gates both reading and writing of stored "last-" values, and is also handed to the table
	 * model.
	 */
	private final boolean useLastValues;
	
	/**
	 * Shows the tooltip text of the cell under the mouse, so help is visible without waiting for a
	 * tooltip.
	 */
	private final JLabel helpLabel = new JLabel("Mouseover the parameter to see the help", SwingConstants.LEFT);
	
	
	@Override
	public String getTitle() {	return "Project Parameters";	}

	@Override
	public String getDescription() {
		return 
	      "Specify the parameters required to load your " + 
		  "<b>" + spec.getRoot().getName() + "</b> project below." + 
		  "<br><br>" +
		  "Simply (double) click the appropriate parameter value to set it. To get more information " +
		  "about the meaning of a particular parameter, mouse over the relevant cell to get a tooltip.";
	}
	
	/**
	 * Values from the incoming settings are applied first, then stored values override them. For
	 * root "demo" and key "port" the stored key is "last-demo.port". When stored values are in
	 * use, a boolean cell is always replaced, with false if nothing is stored.
	 */
	@Override
	public void init(Object prevResult) {
	
		AnyProjectSettings settings = (AnyProjectSettings)prevResult;
		Options last = getOptions();

		for (int i=0; i<paramModel.getParameterCount(); i++) {
			
			Property cell = paramModel.propertyAt(i);
			
			RunnerOption param = paramModel.parameterAt(i);

			// Null means the settings lack the key and the cell keeps its current value; boolean
			// text becomes true only for "true", ignoring case.
			String v = settings.getString(param.getKey());
			if (v!=null) {
				if (cell instanceof BooleanProperty)
					cell.setValue(new Boolean(v));
				else
					cell.setValue((Object) v);
			}
			
			if (useLastValues && last!=null) {

				if (cell instanceof BooleanProperty)
					cell.setValue(new Boolean(last.getBoolean(
						"last-" + spec.getRoot().getName() + "." + param.getKey(), false)));
				else {
					v =
						last.getString(
							"last-" + spec.getRoot().getName() + "." + param.getKey());
						if (v!=null)
							cell.setValue((Object) v);
				}

			}

		}
		
	}
	
	@Override
	public boolean commitTo(Object prevResult) {
	
		// Ending the open edit pushes the half-typed value into its cell before validation and
		// reading.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		
		// Any message from checkSettings aborts the commit before anything is written.
		if (checkSettings()!=null)
			return false;
		
		AnyProjectSettings settings = (AnyProjectSettings)prevResult;
		Options last = getOptions();

		for (int i=0; i<paramModel.getParameterCount(); i++) {
			
			Property cell = paramModel.propertyAt(i);
			RunnerOption param = paramModel.parameterAt(i);

			// type 2 is a boolean parameter
			if (param.getType()==2)
				settings.setBoolean(param.getKey(), ((Boolean)cell.getEditorValue()).booleanValue());
			else
				settings.setString(param.getKey(), cell.getText());
			
			// Uses the same key form as init, so the next wizard run reads these values back.
			if (useLastValues && last!=null) {

				if (param.getType()==2)
					last.setBoolean(
						"last-" + spec.getRoot().getName() + "." + param.getKey(), 
						((Boolean)cell.getEditorValue()).booleanValue());
				else
					last.setString(
						"last-" + spec.getRoot().getName() + "." + param.getKey(), 
						cell.getText());

			}
			
		}
		
		return true;
		
	}
	
	/**
	 * Returns the first problem in table order, or null when all rows pass. A missing required
	 * value disables the copy action. An invalid value returns a message without changing the copy
	 * action's state.
	 */
	@Override
	public String checkSettings() {
		
		for (int i=0; i<paramModel.getParameterCount();i++) {
					
			Property cell 				= paramModel.propertyAt(i);
			RunnerOption param 	= paramModel.parameterAt(i);

			// check existence of all required values
			if (param.isRequired() && cell.getValue()==null) {
				copyAction.setEnabled(false);
				return "Please specify a value for '" + param.getName() + "'";
			}
			
			if (!cell.isValidValue())
				return "Invalid value entered for '" + param.getName() + "'";
			
		}
		
		copyAction.setEnabled(true);
		return null;
		
	}
	
	/**
	 * The final updateState call runs once the listeners are attached, so the page starts from the
	 * model's initial values.
	 */
	public ProjectParamsPanel(RunnerDefinition spec, boolean useLastValues) {
		
		this.spec = spec;
		this.useLastValues = useLastValues;
		
		// data model
		paramModel = new ParameterTableModel(spec, useLastValues);
		
		// params table
		table = new PropertyTable();
		table.setAutoEdit(true);
		table.setModel(paramModel);
		table.setAutoEdit(true);
		
        JScrollPane scrollPane = new JScrollPane(table);
        // Paints the area below the last table row white.
        scrollPane.getViewport().setBackground(Color.WHITE);
		
	    copyAction		= new CopyCommandAction();
	    ActionButton copyButton 	= new ActionButton(copyAction);
	    copyButton.setToolTipText("Copies the composed command line to the clipboard");
	    // Registering the button makes the shared tooltip manager show its tooltip on hover.
	    ToolTipManager.sharedInstance().registerComponent(copyButton);
	    
	    clearAction 	= new ClearValuesAction();
	    ActionButton clearButton 	= new ActionButton(clearAction);
	    clearButton.setToolTipText("Resets parameter value fields");
	    ToolTipManager.sharedInstance().registerComponent(clearButton);
	    
	    // cmd
	    JPanel cmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	    cmdPanel.add(clearButton);
	    cmdPanel.add(copyButton);

	    Box body = Box.createVerticalBox();
	    addRow(body, new Object[] { scrollPane }, 10);
	    addRow(body, new Object[] { cmdPanel }, 10);

	    // A cell without tooltip text yields null, which is replaced by a fixed fallback message.
	    table.addMouseMotionListener(new MouseMotionAdapter() {
	    	public void mouseMoved(MouseEvent event) {
	    		PropertyTable t = (PropertyTable)event.getSource();
			    helpLabel.setText(t.getToolTipText(event));
			    if (t.getToolTipText(event)==null)
				    helpLabel.setText("No help associated.");
			}
		});
	    
	    table.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent event) {
	    		PropertyTable t = (PropertyTable)event.getSource();
			    helpLabel.setText(t.getToolTipText(event));
	    	}
			// Leaving the table restores the default hint.
			public void mouseExited(MouseEvent event) {
			    helpLabel.setText("Mouseover the parameter to see the help");				
			}
		});
	    
	    setLayout(new BorderLayout());
	    add(body, BorderLayout.CENTER);
	    add(helpLabel, BorderLayout.PAGE_END);
	   
	    // Selection events reach the empty valueChanged; property edits reach propertyChanged.
	    table.getSelectionModel().addListSelectionListener(this);
	    paramModel.addPropertyListener(this);
	    updateState();
	    
	}

	
	@Override
	public void valueChanged(ListSelectionEvent e) {
	}
	
    @Override
    public void propertyChanged(Property property, Object oldValue)
    {
    	HeadwayLogger.info("Property " + property.getName() + " changed from " + oldValue + " to " + property.getValue());
    	updateState();
    }
	   
    
	private class CopyCommandAction extends AbstractAction implements ClipboardOwner {
	    
		CopyCommandAction() {
	        super("Copy command line");
	    }
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
	    	
	    	try {
		    	
	    		// commitTo first copies the table values into the wizard's current result, and the
	    		// command line is then built from that result's values and location. Any exception
	    		// along the way, including a failed cast or command-line build, is shown in an
	    		// error dialog instead of propagating.
	    		AnyProjectSettings settings = (AnyProjectSettings)wizard.getResult();
	    		commitTo(settings);
				RunnerContext ctx = new RunnerContext(spec.getRoot(), settings.getValues(), settings.getLocation());
				
				String cmd = spec.getCommandLine(ctx);
	        	// Passing this as owner makes lostOwnership the callback when another program
	        	// takes the clipboard.
	        	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cmd), this);
	    	
	    	}
			catch (Exception ex) {
				ErrorDialog t = new ErrorDialog("Copy command line", ProjectParamsPanel.this);
				t.showError("Whoops, something went wrong", ex);
			}
	    	
	    }
	    
		/**
		 * Nothing has to be released when the clipboard content is replaced.
		 */
		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}
	 
	}

	private class ClearValuesAction extends AbstractAction {
		
		ClearValuesAction() {
	        super("Clear values");
	    }
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
	    	
	    	for (int i=0; i<paramModel.getParameterCount();i++) {
				Property cell = paramModel.propertyAt(i);
				// Boolean cells reset to false instead of null.
				cell.setValue(cell instanceof BooleanProperty ? (Object) Boolean.FALSE : null);
			}
	    	// Repaints every row, since the cells were changed directly.
	    	paramModel.fireTableDataChanged();
	    	
	    	// Re-runs validation so the copy action's state matches the cleared values. Any
	    	// required parameter is now empty, which disables copying.
	    	checkSettings();
	    	
	    }
	    
	}
	
}
