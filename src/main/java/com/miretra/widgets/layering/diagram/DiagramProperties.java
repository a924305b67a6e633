/*
 * A table model that lists properties of a diagram and of the one selected cell, with a header row
 * before each group. setModel fills the diagram rows, setSelection fills the cell rows, and edits
 * come back through a(l, Object), which turns the edited row into a change object and passes it to
 * model.w().a(). The model and cell fields are shared by these paths. setModel calls clear, which
 * nulls the cell, so setSelection must run after setModel to refill the cell rows.
 */
package com.miretra.widgets.layering.diagram;

import com.miretra.foundation.layering.a.A;
import com.miretra.foundation.layering.a.B;
import com.miretra.foundation.layering.a.C;
import com.miretra.foundation.layering.a.D;
import com.miretra.foundation.layering.a.E;
import com.miretra.foundation.layering.a.F;
import com.miretra.foundation.layering.a.G;
import com.miretra.foundation.layering.a.w;
import com.miretra.foundation.layering.a.y_2;
import com.miretra.foundation.layering.a.z;
import com.miretra.util.properties.Options;
import com.miretra.widgets.filechooser.k;
import com.miretra.widgets.k.o;
import com.miretra.widgets.k.p;
import com.miretra.widgets.k.q;

import java.awt.Color;

import javax.swing.JTable;

/**
 * <p>Title: DiagramProperties</p>
 *
 * <p>Description: Table model for diagram properties</p>
 */
public class DiagramProperties extends com.miretra.widgets.k.i implements com.miretra.widgets.k.h {
  // diagram
  protected final o nameProperty;
  protected final q enforceProperty;
  protected final q lockedProperty;
  protected final q strictProperty;
  /**
   * Drill and Illegal are filled from the selected cell in setSelection and shown under the
   * "Selected cell:" header, not with the diagram rows.
   */
  protected final q drillProperty;
  protected final q illegalProperty;
  protected final o excludesProperty;
  protected final o diagramDescriptionProperty;

  // cell
  protected final o cellNameProperty;
  protected final o cellDescriptionProperty;
  protected final o cellPatternProperty;
  protected final p visibilityProperty;
  protected final com.miretra.widgets.k.c backgroundProperty;
  protected final com.miretra.widgets.k.c foregroundProperty;

  // controller
  private final JTable table;
  /**
   * Null until setModel and again after clear. While null, EditableProperty rows report false from
   * f_ and edit notifications are only logged to stderr.
   */
  private com.miretra.foundation.layering.o model;

  /**
   * Set only by setSelection when exactly one element of type e is selected, otherwise null.
   */
  protected com.miretra.foundation.layering.e cell;

  /**
   * Holds the flag that decides whether LockedProperty shows its unlock dialog, and receives the
   * change when the user turns it off.
   */
  private Options options;

  public DiagramProperties(JTable table, Options options) {
    this.options = options;
    this.table = table;

    // Every property object must exist before addRows runs, because addRows passes each field to
    // a() and would otherwise pass null.
    nameProperty = new o("Name", false);
    nameProperty.b("Set diagram name.");

    //locked property shows message - special property
    lockedProperty = new LockedProperty("Locked");
    lockedProperty.b(
        "Prevent moving items to a new parent within the diagram - make structural changes under the Structural tab.");

    enforceProperty = new q("Enforce");
    enforceProperty.b("Set to Yes if diagram to be enforced in IDE.");

    strictProperty = new q("Strict");
    strictProperty.b("Set to Yes if a layer can only use the layer beneath it.");

    // Excludes and cell Pattern use EditableProperty, so whether they can be edited follows the
    // model's lock state.
    excludesProperty = new EditableProperty("Excludes", true);
    excludesProperty.b("Add patterns to exclude from processing.");

    diagramDescriptionProperty = new o("Description", true);
    diagramDescriptionProperty.b("Diagram description.");

    cellNameProperty = new o("Name", true);
    cellNameProperty.b("Set cell name.");

    cellDescriptionProperty = new o("Description", true);
    cellDescriptionProperty.b("Set cell description.");

    cellPatternProperty = new EditableProperty("Pattern", true);
    cellPatternProperty.b("Set cell pattern.");

    visibilityProperty = new p("Visibility");
    visibilityProperty.b(
        "Set to private if only local dependencies allowed to/from this cell, i.e. to/from cells with the same parent.");

    drillProperty = new q("Drill");
    drillProperty.b(
        "Set to Yes to enable child pattern resolution for this cell (if cell is grey for example), even if cell collapsed.");

    illegalProperty = new q("Illegal");
    illegalProperty.b("Set to Yes to highlight this cell as an illegal cell.");

    backgroundProperty = new com.miretra.widgets.k.c("Background");
    backgroundProperty.b("Set background color.");

    foregroundProperty = new com.miretra.widgets.k.c("Foreground");
    foregroundProperty.b("Set foreground color.");

    addRows();

    // Runs after addRows so every row exists before this instance, which implements h and
    // overrides a(l, Object), is passed on.
    a(this);
  }

  /**
   * Call order fixes the table row order. Diagram rows come first and cell rows second, each after
   * an f header row. A subclass overriding this method changes the rows.
   */
  protected void addRows() {

    a(new com.miretra.widgets.k.f("Diagram:"));
    a(nameProperty);
    a(lockedProperty);
    a(enforceProperty);
    a(strictProperty);
    a(excludesProperty);
    a(diagramDescriptionProperty);

    a(new com.miretra.widgets.k.f("Selected cell:"));
    a(cellNameProperty);
    a(cellDescriptionProperty);
    a(cellPatternProperty);
    a(visibilityProperty);
    a(drillProperty);
    a(illegalProperty);
    a(backgroundProperty);
    a(foregroundProperty);

  }

  /**
   * Overridden to show message when turning locking OFF
   */
  private class LockedProperty extends q {

    public LockedProperty(String label) {
      super(label);
    }

    /**
     * Only a change to Boolean false with ok true can bring up the dialog. Other values go
     * straight to the inherited a.
     */
    @Override
    public boolean a(Object value, boolean ok) {

      //is this a move OFF locked?
      if (ok && value instanceof Boolean && !((Boolean) value).booleanValue()) {

        //time to tell the user we have unlocked
        if (options.getBoolean("show-unlocking-diagram-message", true)) {

          // Parented on the table so the dialog is placed over it.
          k jop = new k("Unlock diagram", table);
          int ret = jop.i(
              "<html>Are you sure? <br>Unlocking lets you create diagrams whose compositional structure diverges from the structural model. <br>This may be exactly what you want, or it may wreck your head.");

          //if user asked, remember so don't show again
          if ((ret & 0x40) != 0)
            options.setBoolean("show-unlocking-diagram-message", false);

          //if user cancelled change
          if ((ret & 2) != 0)
            return false;

        }

      }

      //inherited change
      return super.a(value, ok);

    }
  }

  private class EditableProperty extends o {
    public EditableProperty(String label, boolean b) {
      super(label, b);
    }

    /**
     * Returns true only when a model is set and model.B() is false. B() is the value setModel
     * loads into the Locked row, so these rows are editable only while the Locked value is false.
     */
    @Override
    public boolean f_() {
      return model != null && !model.B();
    }
  }

  /**
   * The model must be non-null, because its getters are called directly. Calling clear first drops
   * any previous cell selection, so the cell rows stay blank until setSelection is called again.
   */
  public void setModel(com.miretra.foundation.layering.o model) {
    clear();

    nameProperty.b((Object) model.x());
    enforceProperty.b(new Boolean(model.A()));
    lockedProperty.b(new Boolean(model.B()));
    strictProperty.b(new Boolean(model.E()));
    diagramDescriptionProperty.b((Object) model.z());
    excludesProperty.b(model.D().m());

    // Assigned only after the rows are filled. Until then model is still null from clear.
    this.model = model;
    fireTableDataChanged();
  }

  /**
   * Resets all fourteen property rows and forgets both model and cell, leaving only the header
   * rows meaningful.
   */
  public void clear() {

    this.model = null;
    this.cell = null;

    nameProperty.g();
    enforceProperty.g();
    lockedProperty.g();
    strictProperty.g();
    diagramDescriptionProperty.g();
    excludesProperty.g();

    cellNameProperty.g();
    cellDescriptionProperty.g();
    cellPatternProperty.g();
    visibilityProperty.g();
    drillProperty.g();
    illegalProperty.g();
    backgroundProperty.g();
    foregroundProperty.g();

    fireTableDataChanged();

  }

  /**
   * Needs a non-null cell. It is protected so a subclass can refresh just the name row.
   */
  protected void updateCellName() {
    cellNameProperty.b((Object) cell.h());
  }

  /**
   * Any selection other than exactly one e, including null, empty or several items, takes the else
   * branch and blanks every cell row.
   */
  public void setSelection(com.miretra.foundation.layering.l[] selection) {
    if (selection != null && selection.length == 1
        && selection[0] instanceof com.miretra.foundation.layering.e) {
      cell = (com.miretra.foundation.layering.e) selection[0];
      updateCellName();
      cellDescriptionProperty.b((Object) cell.i());
      cellPatternProperty.b(cell.m());
      visibilityProperty.b((Object) cell.K());
      drillProperty.b(Boolean.valueOf(cell.L()));
      illegalProperty.b(Boolean.valueOf(cell.A()));

      // When cell.u() is non-null and its A() is true, the Illegal row is blanked after being
      // filled.
      if (cell.u() != null && cell.u().A()) {
        illegalProperty.g();
      }

      // cell.A() is also the value shown in the Illegal row, so a cell with Illegal set to Yes
      // gets blank colour rows instead of its colours.
      if (cell.A()) {
        backgroundProperty.g();
        foregroundProperty.g();
      } else {
        backgroundProperty.b(cell.e(false));
        foregroundProperty.b(cell.f(false));
      }
    }

    // otherwise cell is set to null, and all cell properties cleared
    else {
      cell = null;
      cellNameProperty.g();
      cellDescriptionProperty.g();
      cellPatternProperty.g();
      visibilityProperty.g();
      drillProperty.g();
      illegalProperty.g();
      backgroundProperty.g();
      foregroundProperty.g();

    }
    fireTableDataChanged();
  }

  /**
   * After the inherited store, the whole table is refreshed and focus goes back to the table.
   */
  @Override
  public void setValueAt(Object value, int row, int col) {
    super.setValueAt(value, row, col);
    fireTableDataChanged();
    table.requestFocus();
  }

  /**
   * @see com.miretra.widgets.k.h#a(com.miretra.widgets.k.l, java.lang.Object)
   */
  @Override
  public void a(com.miretra.widgets.k.l prop, Object newValue) {
    // newValue is not read. Each change is built from the property object itself, using prop.c()
    // for most rows and prop.b() cast to Color for the two colour rows. A null model only logs to
    // stderr.
    if (model != null) {

      com.miretra.foundation.layering.g change = null;

      // model property change
      if (prop == nameProperty || prop == diagramDescriptionProperty
          || prop == enforceProperty || prop == excludesProperty
          || prop == strictProperty || prop == lockedProperty)

        if (prop == nameProperty)
          change = new com.miretra.foundation.layering.a.H(model, prop.c());

        else if (prop == diagramDescriptionProperty)
          change = new D(model, prop.c());

        else if (prop == enforceProperty)
          change = new E(model, prop.c());

        else if (prop == lockedProperty)
          change = new G(model, prop.c());

        else if (prop == strictProperty)
          change = new com.miretra.foundation.layering.a.I(model, prop.c());

        else if (prop == excludesProperty)
          change = new F(model, prop.c(), false);

        else {
        }

      // cell property change
      else if (cell != null) {

        // Reached only for rows that are not diagram rows and only while a cell is selected. With
        // no cell, the else below logs the row through prop.f() and no change is made.
        if (prop == cellPatternProperty)
          change = new B(cell, prop.c());

        else if (prop == cellNameProperty)
          change = new A(cell, prop.c());

        else if (prop == cellDescriptionProperty)
          change = new w(cell, prop.c());

        else if (prop == drillProperty)
          change = new com.miretra.foundation.layering.a.x(cell,
              prop.c());

        else if (prop == visibilityProperty)
          change = new C(cell, prop.c());

        else if (prop == illegalProperty)
          change = new z(cell, prop.c());

        else if (prop == backgroundProperty)
          change = new com.miretra.foundation.layering.a.v(cell,
              (Color) prop.b());

        else if (prop == foregroundProperty)
          change = new y_2(cell,
              (Color) prop.b());

        else {
        }

      } else
        System.err.println("DiagramPropertiesModel - unhandled property: " + prop.f());

      // do whatever change there was
      if (change != null)
        model.w().a(change);

    } else
      System.err.println(
          "DiagramPropertiesModel - Anomaly - propertyChange notification but no current model");

  }

}
