/*
 * Builds the settings panel for the architecture check and turns its controls into named XML
 * arguments. The constructor creates the toggles, the two output fields, the source directory
 * picker and two free-text fields, adds them as rows under the shared header, and registers each
 * under its argument name so the inherited loadSettings can restore stored values. prepare must
 * run before toElement: it fills outputDir and version and resets the default CSV and JSON paths.
 * toElement refreshes every argument from the controls and then lets the base class emit them when
 * the operation is applied.
 */
package com.miretra.tools.build;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdom.Element;

import com.miretra.widgets.filepicker.FilePicker;
import com.miretra.widgets.filepicker.FilePickerFactory;
import com.miretra.widgets.filepicker.FilePickerPanel;
import com.miretra.widgets.wizard.WizardPanel;

/**
 * 
 * This is the operation that compares the codebase against the architecture
 * rules and writes the report files.
 */
public class CheckArchitectureOperation extends AbstractOperation {

    /**
     * Each toggle is registered under its argument name; loadSettings sets it from the stored
     * boolean and toElement writes isSelected as "true" or "false".
     */
    private JRadioButton onlyNewBox;
    private JRadioButton checkUnassociatedBox;
    private JRadioButton useBaselineTransformsBox;
    private JRadioButton useBaselineExcludesBox;
    private JRadioButton failOnViolationsBox;

    /**
     * Both fields carry OUTPUT_MARKER, so when stored settings name a file in another directory,
     * loadSettings keeps the file name but moves it into the current output directory.
     */
    private JTextField outputFileField;
    private JTextField jsonOutputField;

    /**
     * Backs the overridden getApplied and setApplied in place of the inherited applied field, so
     * the base toElement and BuildWizardPanel.finish read this value; starting true means the
     * check is included unless switched off.
     */
    private Boolean enabled = true;
    // this is the output of the operation/report.
    private File jsonFile;

    /**
     * This is the source code that the build will be checked for architecture
     * violations.
     */
    private FilePickerPanel sourcePathField;
    /**
     * The model behind sourcePathField; its selected file is what isValid requires and what
     * toElement writes as "source-pathname".
     */
    private FilePicker sourceModel;

    private JRadioButton verboseBox;

    /**
     * Written unchanged as "link-URL"; an empty field still produces an argument because the base
     * toElement skips only null values.
     */
    private JTextField linkUrlField;

    /**
     * Written unchanged as "identifier-on-violation", with the same empty-text rule as the link
     * field.
     */
    private JTextField identifierField;

    /**
     * Constructor for CheckArchitectureOperation.
     */
    public CheckArchitectureOperation() {
        // The parent constructor has already created the panel with its title and description rows
        // and the arguments and controls maps, so every row added below appears after that header.
        super();

        checkUnassociatedBox = new HtmlRadioButton(
            "Check Unassociated",
            " \tIf onlyNew is set to true then it will check baseline before reporting node as unassociated "
                    + "otherwise it will report all unassociated items in Architecture diagram or any new Item which is not associated to Architecture diagram.",
            false);

        onlyNewBox = new HtmlRadioButton(
            "Only New",
            "If set to true, then an exception is only raised if new violations are found when compared to the latest snapshot. If false, then an exception will be raised if ANY violations are found.",
            false);

        useBaselineExcludesBox = new HtmlRadioButton(
            "useBaselineExcludes",
            "If useBaselineExcludes set to true, then the local-project will have its excludes overridden by the baseline",
            false);

        useBaselineTransformsBox = new HtmlRadioButton(
            "useBaselineTransforms",
            "If useBaselineTransforms set to true, then the local-project will have its "
                    + "transforms overridden by the baseline (where baseline could just be latest by default).",
            false);

        failOnViolationsBox = new HtmlRadioButton(
            "fail-on-violations",
            "If fail-on-violation is set to true then a runtime exception will be thrown if a violation is found.",
            false);

        outputFileField = WizardPanel.createTextField(64, null);
        // loadSettings relocates a path only when this property is present and true, so fields
        // without it keep their stored path exactly.
        outputFileField.putClientProperty(OUTPUT_MARKER, true);
        outputFileField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent event) {
                // Keeps csvFile in step with typing; toElement reads the field text itself, not
                // this file.
                csvFile = new File(outputFileField.getText());
            };
        });

        jsonOutputField = WizardPanel.createTextField(64, null);
        jsonOutputField.putClientProperty(OUTPUT_MARKER, true);
        jsonOutputField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent event) {
                jsonFile = new File(jsonOutputField.getText());
            }

        });

        // add the swing components to the panel
        WizardPanel.addRow(panel, new Object[] { onlyNewBox }, 4);
        WizardPanel.addRow(panel, new Object[] { checkUnassociatedBox }, 4);
        WizardPanel.addRow(panel, new Object[] { useBaselineExcludesBox }, 4);
        WizardPanel.addRow(panel, new Object[] { useBaselineTransformsBox }, 4);
        WizardPanel.addRow(panel, new Object[] { failOnViolationsBox }, 4);
        verboseBox = new HtmlRadioButton("verbose",
            "If set to true then the detected offenders will be output to the console.", false);
        WizardPanel.addRow(panel, new Object[] { verboseBox }, 16);
        WizardPanel.addRow(panel, new Object[] { "Output file:", outputFileField }, 5);
        WizardPanel.addRow(panel, new Object[] { "Json Output file:", jsonOutputField }, 5);

        sourceModel = FilePickerFactory.getInstance().createPicker();
        // The source path is a directory, so files cannot be chosen here.
        sourceModel.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        sourcePathField = new FilePickerPanel(sourceModel);
        sourceModel.setSaveMode(false);
        WizardPanel.addRow(panel, new Object[] { "source-pathname", sourcePathField }, 5);
        
        linkUrlField=WizardPanel.createTextField(64, null);
        WizardPanel.addRow(panel, new Object[] { "link-URL:", linkUrlField }, 5);
        
        identifierField=WizardPanel.createTextField(64, null);
        WizardPanel.addRow(panel, new Object[] { "identifier-on-violation:", identifierField }, 5);
  
        
        // Runs last, after every control has been created, so no null is put into the controls
        // map.
        registerControls();
    }

    /**
     * Associates the XML argument names with the controls. loadSettings relies
     * on these keys to find the control for each stored argument.
     */
    @SuppressWarnings("unchecked")
    private void registerControls() {
        // The keys must match the argument names toElement writes, because loadSettings finds a
        // control by the stored argument name and only prints a message for names it cannot match.
        // "baseline" and "output-dir" are written but have no control, so they are never restored.
        controls.put("onlyNew", onlyNewBox);
        controls.put("useBaselineTransforms", useBaselineTransformsBox);
        controls.put("useBaselineExcludes", useBaselineExcludesBox);
        controls.put("check-unassociated", checkUnassociatedBox);
        controls.put("json-output-file", jsonOutputField);
        controls.put("output-file", outputFileField);
        controls.put("source-pathname", sourcePathField);
        controls.put("fail-on-violations", failOnViolationsBox);
        controls.put("verbose", verboseBox);
        controls.put("link-URL", linkUrlField);
        controls.put("identifier-on-violation", identifierField);
        
    }


    /**
     * @see com.miretra.tools.build.AbstractOperation#prepare(HeadlessConfig)
     */
    @Override
    public void prepare(HeadlessConfig context) {
        // The parent sets outputDir from the config, points the shared source chooser there and
        // copies the config name into version.
        super.prepare(context);

        // set the filename based on type etc.
        csvFile = new File(outputDir, "check-architecture.csv");
        // Every call replaces both paths with defaults inside the output directory, e.g. /work
        // gives /work/check-architecture.csv and /work/check-architecture.json.
        // BuildWizardPanel.applyOperations runs prepare before loadSettings, so stored paths
        // override these only on the first pass; on later passes only prepare runs and the
        // defaults return.
        jsonFile = new File(outputDir, "check-architecture.json");

        outputFileField.setText(csvFile.getAbsolutePath());
        jsonOutputField.setText(jsonFile.getAbsolutePath());

        // Starts browsing for the source directory in the output directory.
        sourcePathField.getPicker().setCurrentDirectory(outputDir);
    }


    /**
     * @see com.miretra.tools.build.Operation#getPanel()
     */
    @Override
    public Box getPanel() {
        return panel;
    }

    /**
     * @see com.miretra.tools.build.Operation#getTypeName()
     */
    public String getTypeName() {
        return "check-architecture";
    }

    /**
     * @see com.miretra.tools.build.Operation#getTitle()
     */
    public String getTitle() {
        return "Check Architecture";
    }

    /**
     * @see com.miretra.tools.build.Operation#getDescription()
     */
    public String getDescription() {
        return WelcomePage.WELCOME_FORMAT
            .format(new Object[] { "This operation will compare the most recent codebase against the published architecture rules and produce a report. " });
    }

    /**
     * @see com.miretra.tools.build.Operation#toString()
     */
    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public Boolean getApplied() {
        // Reads the local flag, so the inherited applied field has no effect on this operation.
        return enabled;
    }

    @Override
    public void setApplied(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Check that the source path has been set if the operation is applied.
     */
    @Override
    public boolean isValid() {
        // A switched-off operation never blocks the wizard from finishing.
        if (!getApplied()) {
            return true;
        }

        // Only checks that a directory was picked; whether it exists is not tested.
        return sourcePathField.getFile() != null;
    }

    @Override
    public String getValidationError() {
        // With a single rule, the only possible text is e.g. "Source path is missing in Check
        // Architecture settings"; a valid operation yields null.
        if (!isValid()) {
            if (sourcePathField.getFile() == null) {
                return "Source path is missing in " + getTitle() + " settings";
            }
        }
        return null;
    }

    /**
     * Overrides AbstractOperation.toElement()
     */
    @Override
    public Element toElement() {

        // Arguments are rewritten on each call, and put replaces earlier values, so the map never
        // holds duplicates. Requires prepare to have run, since it sets version and outputDir.
        arguments.put("onlyNew", Boolean.toString(onlyNewBox.isSelected()));
        arguments.put("useBaselineTransforms", Boolean.toString(useBaselineTransformsBox
            .isSelected()));
        arguments.put("useBaselineExcludes", Boolean.toString(useBaselineExcludesBox
            .isSelected()));
        arguments.put("check-unassociated", Boolean.toString(checkUnassociatedBox
                .isSelected()));
        // version is the config name copied in prepare, or "1.0.0" if prepare has not run.
        arguments.put("baseline", version);
        arguments.put("json-output-file", jsonOutputField.getText());
        arguments.put("output-file", outputFileField.getText());
        // A null here makes the base toElement skip the argument, so no "output-dir" appears until
        // prepare has set outputDir.
        arguments.put("output-dir", outputDir != null ? outputDir.getAbsolutePath() : null);
        // An empty string rather than null keeps the argument in the XML even when no directory
        // was picked.
        arguments.put("source-pathname", sourcePathField.getFile() != null ? sourcePathField
            .getFile().getAbsolutePath() : "");

        arguments.put("fail-on-violations", Boolean.toString(failOnViolationsBox
            .isSelected()));
        arguments.put("verbose", Boolean.toString(verboseBox.isSelected()));
        arguments.put("link-URL", linkUrlField.getText());
        arguments.put("identifier-on-violation", identifierField.getText());
        
        // The map is refreshed even when the operation is switched off; the parent then clears the
        // element's old children and rebuilds them, or returns null when not applied.
        return super.toElement();
    }


}
