/*
 * Backs a two-section property table, one section for a diagram's settings and one for the single
 * selected cell, and turns each user edit into a command run on the diagram. setDiagram loads the
 * diagram section and clears the cell section. setSelection then fills or clears the cell section.
 * propertyChanged, registered on the model itself, matches the edited property by identity and
 * builds the matching operation, which the loaded diagram's command processor executes. The
 * diagram and cell fields are shared state: edits only print a message while no diagram is loaded,
 * and cell edits need a selected cell.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.ops.SetCellBackgroundOp;
import com.miretra.foundation.layering.ops.SetCellDescriptionOp;
import com.miretra.foundation.layering.ops.SetCellDrillOp;
import com.miretra.foundation.layering.ops.SetCellForegroundOp;
import com.miretra.foundation.layering.ops.SetCellIllegalOp;
import com.miretra.foundation.layering.ops.SetCellNameOp;
import com.miretra.foundation.layering.ops.SetCellPatternOp;
import com.miretra.foundation.layering.ops.SetCellVisibilityOp;
import com.miretra.foundation.layering.ops.SetDiagramDescriptionOp;
import com.miretra.foundation.layering.ops.SetDiagramEnforcedOp;
import com.miretra.foundation.layering.ops.SetDiagramExcludesOp;
import com.miretra.foundation.layering.ops.SetDiagramLockedOp;
import com.miretra.foundation.layering.ops.SetDiagramNameOp;
import com.miretra.foundation.layering.ops.SetDiagramStrictOp;
import com.miretra.util.properties.Options;
import com.miretra.widgets.dialogs.ConfirmDialog;
import com.miretra.widgets.proptable.BooleanProperty;
import com.miretra.widgets.proptable.ChoiceProperty;
import com.miretra.widgets.proptable.ColorProperty;
import com.miretra.widgets.proptable.HeadingProperty;
import com.miretra.widgets.proptable.Property;
import com.miretra.widgets.proptable.PropertyListener;
import com.miretra.widgets.proptable.PropertyTableModel;
import com.miretra.widgets.proptable.TextProperty;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Table model for either a diagram or its single selected cell.
 *
 */
public class DiagramPropertiesModel extends PropertyTableModel
        implements PropertyListener {

    /**
     * Parent for the unlock confirmation dialog and the component that regains focus after each
     * edit.
     */
    private final JTable table;

    /* Diagram properties, plus the boolean cell properties */
    protected final TextProperty diagramName;
    /**
     * drillProperty and illegalProperty are declared here but are shown in the cell section of the
     * table.
     */
    protected final BooleanProperty enforceProperty, lockedProperty, strictProperty, drillProperty,
            illegalProperty;
    protected final TextProperty excludesProperty;
    protected final TextProperty diagramDescription;

    /* Cell properties */
    protected final TextProperty cellName, cellDescription, cellPattern;
    protected final ChoiceProperty visibilityProperty;
    protected final ColorProperty backgroundProperty, foregroundProperty;

    /**
     * Null until setDiagram runs and again after clearValues; while it is null, propertyChanged
     * only prints a message and EditableProperty rows are read-only.
     */
    private LayeringModel diagram;
    /**
     * Set only when the selection is exactly one Cell; otherwise null, so cell edits are not
     * applied.
     */
    protected Cell cell;

    /**
     * Holds the flag that decides whether unlocking asks for confirmation; it is written back when
     * the user picks the do-not-ask-again choice.
     */
    private Options options;

    public DiagramPropertiesModel(JTable table, Options options2) {
        options = options2;

        this.table = table;

        // Every property must exist before initProperties runs, because that method adds these
        // fields as rows.
        this.diagramName = new TextProperty("Name", false);
        this.diagramName.setTooltip("Set diagram name.");
        this.lockedProperty = new LockedDiagramProperty("Locked");
        this.lockedProperty.setTooltip("Prevent moving items to a new parent within the diagram - make structural changes under the Structural tab.");
        this.enforceProperty = new BooleanProperty("Enforce");
        this.enforceProperty.setTooltip("Set to Yes if diagram to be enforced in IDE.");
        this.strictProperty = new BooleanProperty("Strict");
        this.strictProperty.setTooltip("Set to Yes if a layer can only use the layer beneath it.");
        this.excludesProperty = new EditableProperty("Excludes", true);
        this.excludesProperty.setTooltip("Add patterns to exclude from processing.");
        this.diagramDescription = new TextProperty("Description", true);
        this.diagramDescription.setTooltip("Diagram description.");

        this.cellName = new TextProperty("Name", true);
        this.cellName.setTooltip("Set cell name.");
        this.cellDescription = new TextProperty("Description", true);
        this.cellDescription.setTooltip("Set cell description.");
        this.cellPattern = new EditableProperty("Pattern", true);
        this.cellPattern.setTooltip("Set cell pattern.");

        this.visibilityProperty = new ChoiceProperty("Visibility");
        this.visibilityProperty.setTooltip("Set to private if only local dependencies allowed to/from this cell, i.e. to/from cells with the same parent.");
        this.drillProperty = new BooleanProperty("Drill");
        this.drillProperty.setTooltip("Set to Yes to enable child pattern resolution for this cell (if cell is grey for example), even if cell collapsed.");
        this.illegalProperty = new BooleanProperty("Illegal");
        this.illegalProperty.setTooltip("Set to Yes to highlight this cell as an illegal cell.");

        this.backgroundProperty = new ColorProperty("Background");
        this.backgroundProperty.setTooltip("Set background color.");
        this.foregroundProperty = new ColorProperty("Foreground");
        this.foregroundProperty.setTooltip("Set foreground color.");

        // An override of initProperties runs during this constructor, before any subclass field
        // initialisers.
        initProperties();

        // Registering itself routes every property edit to propertyChanged.
        addPropertyListener(this);
    }

    /**
     * Rows appear in the order added: a heading, six diagram rows, a second heading, then eight
     * cell rows.
     */
    protected void initProperties() {
        addProperty(new HeadingProperty("Diagram:"));
        addProperty(this.diagramName);
        addProperty(this.lockedProperty);
        addProperty(this.enforceProperty);
        addProperty(this.strictProperty);
        addProperty(this.excludesProperty);
        addProperty(this.diagramDescription);

        addProperty(new HeadingProperty("Selected cell:"));
        addProperty(this.cellName);
        addProperty(this.cellDescription);
        addProperty(this.cellPattern);
        addProperty(this.visibilityProperty);
        addProperty(this.drillProperty);
        addProperty(this.illegalProperty);
        addProperty(this.backgroundProperty);
        addProperty(this.foregroundProperty);
    }

    /**
     * Text property whose editability follows the live locked state of the loaded diagram, not the
     * Locked row's value; with no diagram or a locked one, Excludes and Pattern cannot be edited.
     */
    private class EditableProperty extends TextProperty {

        public EditableProperty(String chars, boolean enabled) {
            super(chars, enabled);
        }

        @Override
        public boolean isEditable() {
            return (DiagramPropertiesModel.this.diagram != null) && (!DiagramPropertiesModel.this.diagram.isLocked());
        }

    }

    /**
     * Boolean property that asks for confirmation before a diagram is unlocked.
     */
    private class LockedDiagramProperty extends BooleanProperty {

        public LockedDiagramProperty(String chars) {
            super(chars);
        }

        @Override
        public boolean validateValue(Object value, boolean editingStarting) {
            if (editingStarting) {
                // Only the start of an edit towards false, that is unlocking, is intercepted;
                // locking and any non-Boolean value go straight to the superclass check.
                if ((value instanceof Boolean) && (!((Boolean) value).booleanValue())) {
                    if (options.getBoolean("show-unlocking-diagram-message", true)) {
                        ConfirmDialog w = new ConfirmDialog(
                                "Unlock diagram", table);

                        int result = w
                                .ask("<html>Are you sure? <br>Unlocking lets you create diagrams whose compositional structure diverges from the structural model. <br>This may be exactly what you want, or it may wreck your head.");

                        // 64: do not ask again, 2: unlocking cancelled
                        if ((result & 64) != 0) {
                            // Turning the option off suppresses the dialog for later unlocks.
                            options.setBoolean("show-unlocking-diagram-message", false);
                        }

                        if ((result & 0x2) != 0) {
                            // Returning false here vetoes the edit before the superclass
                            // validation runs.
                            return false;
                        }
                    }
                }


            }

            return super.validateValue(value, editingStarting);
        }
    }

    // properties reading/writing
    public void setDiagram(LayeringModel newDiagram) {
        // clearValues nulls diagram and cell, so the cell section stays empty until setSelection
        // is called again; newDiagram must be non-null since it is read directly.
        clearValues();

        this.diagramName.setValue(newDiagram.getName());
        this.enforceProperty.setValue(new Boolean(newDiagram.isEnforced()));
        this.lockedProperty.setValue(new Boolean(newDiagram.isLocked()));
        this.strictProperty.setValue(new Boolean(newDiagram.isStrict()));
        this.diagramDescription.setValue(newDiagram.getDescription());
        this.excludesProperty.setValue(newDiagram.getExcludes().getPatterns());

        // The diagram reference is assigned only after all six values are loaded, so it stays null
        // while they load.
        this.diagram = newDiagram;

        // The table gets a second full refresh here, after the one fired by clearValues.
        fireTableDataChanged();
    }

    /**
     * Resets both sections and drops the diagram and cell references; later edits print the
     * no-model message until setDiagram runs.
     */
    public void clearValues() {
        this.diagram = null;
        this.cell = null;

        this.diagramName.clear();
        this.enforceProperty.clear();
        this.lockedProperty.clear();
        this.strictProperty.clear();
        this.diagramDescription.clear();
        this.excludesProperty.clear();

        this.cellName.clear();
        this.cellDescription.clear();
        this.cellPattern.clear();
        this.visibilityProperty.clear();
        this.drillProperty.clear();
        this.illegalProperty.clear();
        this.backgroundProperty.clear();
        this.foregroundProperty.clear();

        fireTableDataChanged();
    }

    /**
     * Requires cell to be set; setSelection calls it right after assigning the cell, and
     * subclasses can override how the name is loaded.
     */
    protected void loadCellName() {
        cellName.setValue(cell.getName());
    }

    public void setSelection(LayeredObject[] selection) {
        // Example: a null array, an empty array, two cells, or one non-Cell object all take the
        // else branch and clear the cell rows; only a single Cell loads them. Diagram rows are
        // left untouched either way.
        if ((selection != null) && (selection.length == 1) && ((selection[0] instanceof Cell))) {
            this.cell = ((Cell) selection[0]);
            loadCellName();
            this.cellDescription.setValue(this.cell.getDescription());
            this.cellPattern.setValue(this.cell.getPatterns());
            this.visibilityProperty.setValue(this.cell.getVisibility());
            this.drillProperty.setValue(Boolean.valueOf(this.cell.isDrillEnabled()));
            this.illegalProperty.setValue(Boolean.valueOf(this.cell.isIllegal()));

            // A cell under an illegal parent shows a blank Illegal value instead of its own flag.
            if ((this.cell.getParentCell() != null) && (this.cell.getParentCell().isIllegal())) {
                this.illegalProperty.clear();
            }

            // Illegal cells show no colours; others show their own colours, read with false as the
            // argument.
            if (this.cell.isIllegal()) {
                this.backgroundProperty.clear();
                this.foregroundProperty.clear();
            } else {
                this.backgroundProperty.setValue(this.cell.getBackground(false));
                this.foregroundProperty.setValue(this.cell.getForeground(false));
            }
        } else {
            this.cell = null;
            this.cellName.clear();
            this.cellDescription.clear();
            this.cellPattern.clear();
            this.visibilityProperty.clear();
            this.drillProperty.clear();
            this.illegalProperty.clear();
            this.backgroundProperty.clear();
            this.foregroundProperty.clear();
        }

        fireTableDataChanged();
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // After the superclass stores the value, a full data change is fired and focus returns to
        // the table.
        super.setValueAt(value, row, col);
        fireTableDataChanged();
        this.table.requestFocus();
    }

    @Override
    public void propertyChanged(Property property, Object value) {
        if (this.diagram != null) {
            LayeringEvent event = null;

            // Diagram rows are matched first, so they are handled even while a cell is selected.
            if ((property == this.diagramName) || (property == this.diagramDescription) || (property == this.enforceProperty) || (property == this.excludesProperty) || (property == this.strictProperty) || (property == this.lockedProperty)) {
                if (property == this.diagramName) {
                    event = new SetDiagramNameOp(this.diagram,
                            property.getText());
                } else if (property == this.diagramDescription) {
                    event = new SetDiagramDescriptionOp(this.diagram,
                            property.getText());
                } else if (property == this.enforceProperty) {
                    event = new SetDiagramEnforcedOp(this.diagram,
                            property.getText());
                } else if (property == this.lockedProperty) {
                    event = new SetDiagramLockedOp(this.diagram,
                            property.getText());
                } else if (property == this.strictProperty) {
                    event = new SetDiagramStrictOp(this.diagram,
                            property.getText());

                } else if (property == this.excludesProperty) {
                    event = new SetDiagramExcludesOp(this.diagram,
                            property.getText(), false);
                }
            } else if (this.cell != null) {
                // Cell rows are handled only with a selected cell; a property matching none of
                // these branches, such as a heading, leaves event null and nothing is run.
                if (property == this.cellPattern) {
                    event = new SetCellPatternOp(this.cell, property.getText());
                } else if (property == this.cellName) {
                    event = new SetCellNameOp(this.cell, property.getText());
                } else if (property == this.cellDescription) {
                    event = new SetCellDescriptionOp(this.cell, property.getText());
                } else if (property == this.drillProperty) {
                    event = new SetCellDrillOp(this.cell, property.getText());
                } else if (property == this.visibilityProperty) {
                    event = new SetCellVisibilityOp(this.cell, property.getText());
                } else if (property == this.illegalProperty) {
                    event = new SetCellIllegalOp(this.cell, property.getText());
                } else if (property == this.backgroundProperty) {
                    // Colour rows pass the Color value itself; all other rows pass their text.
                    event = new SetCellBackgroundOp(this.cell, (Color) property.getValue());
                } else if (property == this.foregroundProperty) {
                    event = new SetCellForegroundOp(this.cell, (Color) property.getValue());
                }
            } else {
                // Reached when the property is not a diagram row and no cell is selected; the edit
                // is only reported on standard error.
                System.err.println("DiagramPropertiesModel - unhandled property: " + property.getName());
            }

            if (event != null) {
                // Each change, cell changes included, is executed through the current diagram's
                // command processor.
                this.diagram.getCommandProcessor().execute(event);
            }
        } else {
            System.err.println("DiagramPropertiesModel - Anomaly - propertyChange notification but no current model");
        }
    }
}
