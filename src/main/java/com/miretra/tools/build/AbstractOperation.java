package com.miretra.tools.build;

import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdom.Element;

import com.miretra.assemblies.seaview.headless.HeadlessOperation;
import com.miretra.assemblies.seaview.headless.ReportScope;
import com.miretra.widgets.filepicker.FilePickerFactory;
import com.miretra.widgets.filepicker.FilePickerPanel;
import com.miretra.widgets.wizard.WizardPanel;

/**
 * Shared base for operations. Subclasses fill arguments before calling toElement. They also put
 * each control in controls under the same argument name, so loadSettings can restore it.
 */
public abstract class AbstractOperation implements Operation {
    /**
     * Client property that marks a text field holding an output file path.
     */
    public static final String OUTPUT_MARKER = "isAOutput";

    /**
     * Each operation needs its own GUI for the specific operation.
     */
    protected Box panel;

    /**
     * Read only by the getApplied and setApplied defined here. A subclass that overrides both with
     * its own field leaves this untouched.
     */
    protected Boolean applied = true;

    /**
     * The main working directory for the task.
     */
    protected File outputDir;
    /**
     * The output from the operation will all be stored in this file.
     */
    protected File csvFile;
    /**
     * Save this so that it can be used as the default for the baseline.
     */
    protected String version = "1.0.0";

    protected File sourceFile = null;

    protected FilePickerPanel sourceChooser;

    /**
     * The XML element that represents this operation.
     */
    protected final Element operationElement;

    /**
     * The argument names and values written to the XML representation of the
     * headless operation.
     */
    protected final Map arguments;

    /**
     * This is the mapping between the argument name and the control in the UI that is
     * either a source or sink model of the presented data.
     */
    protected final Map controls;

    /**
     * Create an operation element with its type already pre-populated.
     */
    public AbstractOperation() {
        // create the operation element and set the type based on the type name
        // method.
        operationElement = new Element("operation");
        // getTypeName, getTitle and getDescription are called here, before any subclass field is
        // initialised. Overrides must therefore return values that don't depend on subclass state.
        operationElement.setAttribute("type", getTypeName());

        arguments = new HashMap();
        controls = new HashMap();

        // the header with title and description is common to all operations.
        this.panel = Box.createVerticalBox();
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        WizardPanel.addRow(panel, new Object[] { "<html><b>" + getTitle() }, 8);
        WizardPanel.addRow(panel, new Object[] { "<html>" + getDescription() }, 8);

        sourceChooser = new FilePickerPanel(FilePickerFactory.getInstance().createPicker());
        sourceChooser.setMaximumSize(new Dimension(512, 32));

    }

    /**
     * @see com.miretra.tools.build.Operation#getPanel()
     */
    public Box getPanel() {
        return panel;
    }

    /**
     * @see com.miretra.tools.build.Operation#prepare(HeadlessConfig)
     */
    public void prepare(HeadlessConfig context) {
        outputDir = context.getOutputDir();
        sourceChooser.getPicker().setCurrentDirectory(outputDir);

        // Replaces the "1.0.0" default with the config name, which CheckArchitectureOperation
        // writes as the baseline.
        version = context.getName();
    }

    /**
     * @see com.miretra.tools.build.Operation#loadSettings(HeadlessConfig)
     */
    public void loadSettings(HeadlessConfig currentSettings) {
        // if there are settings in the config for this operation then
        // they are copied into the controls.
        HeadlessOperation operation = (HeadlessOperation) currentSettings.getOperationMap()
                .get(getTypeName());
        // With no stored operation of this type, or no options, the controls keep their current
        // values.
        if (operation != null && operation.getOptions() != null) {
            Iterator iterator = operation.getOptions().keySet().iterator();
            while (iterator.hasNext()) {
                ReportScope scope = (ReportScope) operation.getOptions().get(iterator.next());
                // The control is found by the scope's own name, not by the options map key.
                JComponent component = (JComponent) controls.get(scope.name);

                if (component instanceof JRadioButton) {
                    ((JRadioButton) component).setSelected(scope.getBoolean());
                } else if (component instanceof JTextField) {
                    ((JTextField) component).setText(scope.value);

                    // The literal matches OUTPUT_MARKER; unmarked fields keep the stored text as
                    // is. Example: stored /old/check-architecture.csv with output dir /new becomes
                    // /new/check-architecture.csv. A path already in the output dir is left
                    // unchanged.
                    if (component.getClientProperty("isAOutput") != null
                            && ((Boolean) component.getClientProperty("isAOutput")).booleanValue()) {
                        // an output keeps its file name but is moved into
                        // the current output directory.
                        if (currentSettings.getOutputDir() != null && !currentSettings
                                .getOutputDir().getAbsolutePath()
                                .equals(new File(scope.value).getParent()))
                            ((JTextField) component).setText(new File(currentSettings
                                    .getOutputDir(), new File(scope.value).getName()).getAbsolutePath());
                    }
                } else if (component instanceof FilePickerPanel) {
                    File file = new File(scope.value);
                    ((FilePickerPanel) component).getPicker().setSelectedFile(file);
                    // The picker's current directory moves only when the stored path is an
                    // existing directory.
                    if (file.isDirectory())
                        ((FilePickerPanel) component).getPicker().setCurrentDirectory(file);

                    ((FilePickerPanel) component).refreshText();

                } else if (component != null)
                    System.out.println("Control not supported "
                            + component.getClass());
                else

                    System.out.println("Control not matching for this argument." + scope.name);
            }
        }

    }

    /**
     * Each operation will be optional and will default to on.
     */
    public Boolean getApplied() {
        return applied;
    }

    public void setApplied(Boolean applied) {
        this.applied = applied;
    }

    /**
     * Operations with required settings override this.
     */
    public boolean isValid() {
        return true;
    }

    public String getValidationError() {
        return null;
    }

    /**
     * Show the title as the string rep.
     */
    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Add an argument to the operation of this type.
     * 
     * @param name
     *            name of the argument.
     * @param value
     *            the value of the argument.
     */
    public void addArgument(Element xml, String name, String value) {
        // Appends a new argument element on each call. It does not replace one with the same name.
        Element attr = new Element("argument");
        attr.setAttribute("name", name);
        attr.setAttribute("value", value);
        xml.addContent(attr);
    }

    /**
     * return the operation as an xml element, or null if it is not applied.
     */
    public Element toElement() {
        if (getApplied()) {
            // Clears the previous arguments so repeated calls don't accumulate them. The same
            // element instance is returned every time.
            operationElement.removeContent();
            // HashMap order is unspecified, so the order of the argument children may vary between
            // runs.
            Iterator i = arguments.keySet().iterator();
            while (i.hasNext()) {
                String tag = (String) i.next();
                // arguments with null names or values are skipped.
                if (tag != null && arguments.get(tag) != null)
                    addArgument(operationElement, tag, (String) arguments.get(tag));
            }
            return operationElement;
        } else
            return null;
    }

}
