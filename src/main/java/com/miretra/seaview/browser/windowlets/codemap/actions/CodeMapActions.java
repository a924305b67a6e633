/*
 * Builds the code map's diagram actions: toggles of render options, fixed dependency display
 * modes, selection helpers that pick groups, tagged cells or dependency closures, a command that
 * opens the child graph, and an export of the restructuring history to a text file. The
 * constructor creates each action once and stores it in a public final field for the surrounding
 * UI to bind to. The inner classes share the enclosing view, resources, layout, browser and file
 * picker. Fifteen actions get descriptors built from resources. The export, select-tagged and
 * child-graph actions get descriptors looked up by key in the application's action descriptor
 * registry.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Dependency;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.seaview.browser.windowlets.ActionDescriptorRegistry;
import com.miretra.seaview.browser.windowlets.composition.graphwindowlet.GraphWindowlet;
import com.miretra.seaview.pages.PageRenderOptions;
import com.miretra.util.IOUtils;
import com.miretra.widgets.action.ActionDescriptor;
import com.miretra.widgets.action.ActionResources;
import com.miretra.widgets.filepicker.FilePicker;
import com.miretra.widgets.filepicker.FilePickerFactory;
import com.miretra.widgets.layering.actions.LayeringAction;
import com.miretra.widgets.layering.actions.LayeringView;
import com.miretra.widgets.layering.actions.NodePlacer;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The inner actions read view, resources and layout, which this class does not declare, so those
 * members are inherited from LayeringAction or its ancestors.
 */
public class CodeMapActions extends LayeringAction {

  public final BrowserView browser;
  /**
   * Created once under the key "namemap-export" and reused by every export, so the picker keeps
   * its state between exports.
   */
  private final FilePicker fileChooser;

  /**
   * All of these are assigned in the constructor, but showChildGraph stays null when no graph
   * windowlet is given, so callers must check it before use.
   */
  public final DiagramAction showOverrides, mouseoverDependencies, underlineNew,
      highlightFeedback, showFeedbackDependencies, showAllDependencies,
      compressHorizontal, compressVertical, hideDependencies,
      dependenciesOnSelected, dependenciesBetweenSelected, selectGroups,
      usesClosure, usedByClosure, exportTransformations, selectTagged,
      showChildGraph, internalDependencies;

  private final GraphWindowlet graphWindowlet;

  public CodeMapActions(BrowserView browser, LayeringView view, NodePlacer placer,
          ActionResources resources, GraphWindowlet graphWindowlet) {

    super(view, placer, resources);
    this.browser = browser;
    this.graphWindowlet = graphWindowlet;

    // The picker is created before any action so that ExportTransformationsAction can reach it
    // through the enclosing instance.
    fileChooser = FilePickerFactory.getInstance().createPicker(
        "namemap-export");

    selectGroups = new SelectGroupsAction();
    usesClosure = new UsesClosureAction();
    usedByClosure = new UsedByClosureAction();
    showOverrides = new ShowOverridesAction();
    highlightFeedback = new HighlightFeedbackAction();
    showFeedbackDependencies = new FeedbackDependenciesAction();
    showAllDependencies = new ShowAllDependenciesAction();
    hideDependencies = new HideDependenciesAction();
    dependenciesOnSelected = new DependenciesOnSelectedAction();
    dependenciesBetweenSelected = new DependenciesBetweenSelectedAction();
    mouseoverDependencies = new MouseoverDependenciesAction();
    compressHorizontal = new CompressHorizontalAction();
    compressVertical = new CompressVerticalAction();
    underlineNew = new UnderlineNewAction();
    internalDependencies = new InternalDependenciesAction();

    // The cast means the application's descriptor collection must be an ActionDescriptorRegistry,
    // or construction fails with a ClassCastException.
    ActionDescriptorRegistry windowlets = (ActionDescriptorRegistry) browser.getApplication().getUiRegistry().getActionDescriptors();
    exportTransformations = new ExportTransformationsAction(windowlets
        .getDescriptor("codemap-export-xforms"));
    selectTagged = new SelectTaggedAction(windowlets
        .getDescriptor("codemap-select-tagged"));
    // The cast to DiagramAction lets the conditional expression type-check against the field type;
    // the registry lookup only happens when a windowlet exists.
    showChildGraph = (graphWindowlet != null ? (DiagramAction) new ShowChildGraphAction(
        windowlets.getDescriptor("codemap-show-child-graph"))
        : null);

  } // end constructor

  /**
   * Selects everything that uses a component, directly or indirectly
   */
  public class UsedByClosureAction extends UsesClosureAction {

    public UsedByClosureAction() {
      super(resources.createDescriptor("Used-by closure", "select-closure.gif",
          "Select all items within the same scope that the selected item is used by, directly or indirectly"));
    }

    /**
     * Mirrors UsesClosureAction.collectClosure but walks used-by edges to their sources. Example:
     * if A is used by B and B is used by C, all in one scope, starting from A collects [A, B, C].
     */
    @Override
    protected void collectClosure(Cell node, List closure) {
      if (!closure.contains(node)) {
        closure.add(node);
        if (node.getUsedByCount() > 0) {
          for (int i = 0; i < node.getUsedByCount(); i++) {
            Dependency dep = node.getUsedBy(i);
            // Scopes are compared by reference, so a source is followed only when its layer's
            // scope is the very same object as the start node's.
            if (dep.getSource().getLayer().getScope() == node.getLayer().getScope()) collectClosure(
                dep.getSource(), closure);
          } // next i
        } else if (node.hasChildLayering()) {
          List children = node.getChildLayering().listCells(true);
          for (Iterator iter = children.iterator(); iter.hasNext();) {
            Cell child = (Cell) iter.next();
            for (int i = 0; i < child.getUsedByCount(); i++) {
              Dependency dep = child.getUsedBy(i);
              if (dep.getSource().getLayer().getScope() == node.getLayer().getScope()) collectClosure(
                  dep.getSource(), closure);
            } // next i
          } // next child
        }
      }
    }

  } // end inner class UsedByClosureAction

  /**
   * Selects everything that a component uses, directly or indirectly
   */
  public class UsesClosureAction extends DiagramAction {

    public UsesClosureAction() {
      this(resources.createDescriptor("Uses closure", "select-closure.gif",
          "Select all items within the same scope that the selected item uses, directly or indirectly"));
    }

    public UsesClosureAction(ActionDescriptor dai) {
      super(dai);
    }

    /**
     * Enabled as soon as any selected element is a Cell; a null or empty selection leaves the
     * action disabled.
     */
    @Override
    protected void updateEnabled(LayeringElement[] selection) {

      boolean enabled = false;

      if (selection != null && selection.length > 0) {
        for (int i = 0; i < selection.length && !enabled; i++) {
          if (selection[i] instanceof Cell) enabled = true;
        }
      }
      setActionEnabled(enabled);
    }

    @Override
    public void perform(Action dispatcher) {
      // Every selected Cell seeds the same closure list, so overlapping closures are merged and
      // each cell appears once, in the order it was found.
      List source = view.getSelection();

      if (source != null && source.size() > 0) {

        List closure = new ArrayList();

        for (Iterator iter = source.iterator(); iter.hasNext();) {
          Object ob = iter.next();
          if (ob instanceof Cell) collectClosure((Cell) ob, closure);
        } // next source

        // The raw list is copied into an array because the selection model takes
        // LayeringElement[]; every entry is a Cell, so the cast holds.
        LayeringElement[] selection = new LayeringElement[closure.size()];
        for (int i = 0; i < selection.length; i++) {
          selection[i] = (LayeringElement) closure.get(i);
        }

        view.selectionModel.select(selection, true, true, true);
      } // endif - found source

      // Repaints even when nothing was selected, so the view stays current in either case.
      view.repaint();

    } // perform

    /**
     * Depth-first recursion over uses edges to their targets. The contains check ends cycles such
     * as A uses B and B uses A. Because List.contains is a linear scan, cost grows with the square
     * of the closure size, and a very deep chain also deepens the call stack.
     */
    protected void collectClosure(Cell node, List closure) {
      if (!closure.contains(node)) {
        closure.add(node);
        if (node.getUsesCount() > 0) {
          for (int i = 0; i < node.getUsesCount(); i++) {
            Dependency dep = node.getUses(i);
            if (dep.getTarget().getLayer().getScope() == node.getLayer().getScope()) collectClosure(
                dep.getTarget(), closure);
          } // next i
        } else if (node.hasChildLayering()) {
          List children = node.getChildLayering().listCells(true);
          for (Iterator iter = children.iterator(); iter.hasNext();) {
            Cell child = (Cell) iter.next();
            for (int i = 0; i < child.getUsesCount(); i++) {
              Dependency dep = child.getUses(i);
              if (dep.getTarget().getLayer().getScope() == node.getLayer().getScope()) collectClosure(
                  dep.getTarget(), closure);
            } // next i
          } // next child
        }
      }
    }

  } // end inner class UsesClosureAction

  /**
   * Turns on/off marking of new items
   */
  public class UnderlineNewAction extends DiagramAction {

    public UnderlineNewAction() {
      super(resources.createDescriptor("Underline new items"));
    }

    @Override
    public void perform(Action dispatcher) {
      // Rebuilds rather than repaints, which differs from the repaint-only toggles below.
      view.getRenderOptions().setUnderlineNew(!view.getRenderOptions().isUnderlineNew());
      view.rebuild();
    }

  } // end inner class UnderlineNewAction

  /**
   * Toggles showing dependencies on mouseover.
   */
  public class MouseoverDependenciesAction extends DiagramAction {

    public MouseoverDependenciesAction() {
      super(resources.createDescriptor("Show dependencies on mouseover"));
    }

    @Override
    public void perform(Action dispatcher) {
      // A plain flag flip, so two calls return to the original state.
      view.getRenderOptions().setShowOnMouseover(!view.getRenderOptions().isShowOnMouseover());
      view.repaint();
    }

  } // end inner class MouseoverDependenciesAction

  /**
   * Shows dependencies between selected elements only.
   */
  public class DependenciesBetweenSelectedAction extends
      DiagramAction {

    public DependenciesBetweenSelectedAction() {
      super(resources.createDescriptor("Show dependencies between selected"));
    }

    @Override
    public void perform(Action dispatcher) {
      // Sets a fixed mode instead of toggling, so it replaces whichever mode the hide, show-all or
      // on-selected action set last; running it twice has no further effect.
      view.getRenderOptions().setDependencyMode(3);
      view.repaint();
    }

  } // end inner class DependenciesBetweenSelectedAction

  /**
   * Shows dependencies on selected elements.
   */
  public class DependenciesOnSelectedAction extends DiagramAction {

    public DependenciesOnSelectedAction() {
      super(resources.createDescriptor("Show dependencies on selected"));
    }

    @Override
    public void perform(Action dispatcher) {
      // Like the other mode actions this sets a fixed value, here 2; see
      // DependenciesBetweenSelectedAction.
      view.getRenderOptions().setDependencyMode(2);
      view.repaint();
    }

  } // end inner class DependenciesOnSelectedAction

  /**
   * Compresses namemap cells vertically
   */
  public class CompressVerticalAction extends DiagramAction {

    public CompressVerticalAction() {
      super(resources.createDescriptor("Compress vertical"));
    }

    @Override
    public void perform(Action dispatcher) {
      // The option is read from the view's layout, so the layout is invalidated with true and
      // reapplied rather than only repainted.
      view.getRenderOptions().setCompressVertical(!view.getRenderOptions().isCompressVertical());
      view.invalidateLayout(true);
      layout.apply();
    }

  } // end inner class CompressVerticalAction

  /**
   * Compresses namemap cells horizontally
   */
  public class CompressHorizontalAction extends DiagramAction {

    public CompressHorizontalAction() {
      super(resources.createDescriptor("Compress horizontal (crop names)"));
    }

    @Override
    public void perform(Action dispatcher) {
      // Same sequence as CompressVerticalAction: flip the flag, invalidate the layout, then
      // reapply it.
      view.getRenderOptions().setCompressHorizontal(!view.getRenderOptions().isCompressHorizontal());
      view.invalidateLayout(true);
      layout.apply();
    }

  } // end inner class CompressHorizontalAction

  /**
   * Hides all dependencies.
   */
  public class HideDependenciesAction extends DiagramAction {

    public HideDependenciesAction() {
      super(resources.createDescriptor("Hide dependencies", "dependencies-none.gif"));
    }

    @Override
    public void perform(Action dispatcher) {
      // Unlike the other mode actions this calls invalidateLayout(false) instead of repaint.
      view.getRenderOptions().setDependencyMode(0);
      view.invalidateLayout(false);
    }

  } // end inner class HideDependenciesAction

  /**
   * Shows all dependencies.
   */
  public class ShowAllDependenciesAction extends DiagramAction {

    public ShowAllDependenciesAction() {
      super(resources.createDescriptor("Show all dependencies", "all-dependencies.gif"));
    }

    @Override
    public void perform(Action dispatcher) {
      view.getRenderOptions().setDependencyMode(1);
      view.repaint();
    }

  } // end inner class ShowAllDependenciesAction

  /**
   * Shows feedback dependencies.
   */
  public class FeedbackDependenciesAction extends DiagramAction {

    public FeedbackDependenciesAction() {
      super(resources.createDescriptor("Show feedback dependencies", "feedback.gif",
          "Always show feedback dependencies"));
    }

    @Override
    public void perform(Action dispatcher) {
      // Focus is given back to the view after the toggle, which no other toggle in this class
      // does.
      view.getRenderOptions().setShowFeedback(!view.getRenderOptions().isShowFeedback());
      view.repaint();
      view.grabFocus();
    }

  } // end inner class FeedbackDependenciesAction


  /**
   * Highlights items with feedback.
   */
  public class HighlightFeedbackAction extends DiagramAction {

    public HighlightFeedbackAction() {
      super(resources.createDescriptor("Highlight items with feedback (red box)"));
    }

    @Override
    public void perform(Action dispatcher) {
      // Assumes the view's render options are a PageRenderOptions; any other type throws
      // ClassCastException here.
      PageRenderOptions pf = ((PageRenderOptions) (view.getRenderOptions()));
      pf.setHighlightFeedback(!pf.isHighlightFeedback());
      view.rebuild();
    }

  } // end inner class HighlightFeedbackAction


  /**
   * Toggles showing overrides.
   */
  public class ShowOverridesAction extends DiagramAction {

    public ShowOverridesAction() {
      super(resources.createDescriptor("Show overrides"));
    }

    @Override
    public void perform(Action dispatcher) {
      view.getRenderOptions().setShowOverrides(!view.getRenderOptions().isShowOverrides());
      view.repaint();
    }

  } // end inner class ShowOverridesAction


  /**
   * Opens the child graph windowlet.
   */
  public class ShowChildGraphAction extends DiagramAction {

    public ShowChildGraphAction(ActionDescriptor dai) {
      super(dai);
    }

    @Override
    public void perform(Action dispatcher) {
      // Does nothing when the windowlet is absent or already open, so repeated use never opens it
      // twice.
      if (graphWindowlet != null && !graphWindowlet.isOpen()) {
        Component opener = browser.getApplication().getMainWindow().getFrame();
        graphWindowlet.open(opener);
      }
    }

  } // end inner class ShowChildGraphAction

  /**
   * Selects all of the groups in the current viewer.
   */
  public class SelectGroupsAction extends DiagramAction {

    public SelectGroupsAction() {
      super(resources.createDescriptor("Select all groups", "select-partitions.gif"));
    }

    /**
     * Ignores the selection argument: it is enabled whenever the diagram holds at least one
     * visible group, and the loop stops at the first match.
     */
    @Override
    protected void updateEnabled(LayeringElement[] selection) {
      boolean enabled = false;

      if (view.getDiagram() != null) {
        for (Iterator iter = view.getDiagram().getAllCells().iterator(); iter
            .hasNext()
            && !enabled;) {
          Cell cell = (Cell) iter.next();
          if (cell.isGroup() && cell.isVisible()) enabled = true;
        } // next cell
      }
      setActionEnabled(enabled);
    }

    @Override
    public void perform(Action dispatcher) {
      if (view.getDiagram() != null) {

        // Uses getAllCells, while SelectTaggedAction uses collectCells(true, true).
        List source = view.getDiagram().getAllCells();

        ArrayList selection = new ArrayList();

        for (Iterator iter = source.iterator(); iter.hasNext();) {
          Cell cell = (Cell) iter.next();
          if (cell.isGroup() && cell.isVisible()) selection.add(cell);
        }

        LayeringElement[] ss = new LayeringElement[selection.size()];
        for (int i = 0; i < ss.length; i++)
          ss[i] = (LayeringElement) selection.get(i);

        // Replaces the selection with every visible group; an empty array is still passed when
        // there are none.
        view.selectionModel.select(ss, true, true, true);
      }
      view.repaint();
    }

  } // end inner class SelectGroupsAction


  /**
   * Selects all visible non-group elements whose node is highlighted
   */
  public class SelectTaggedAction extends DiagramAction {

    public SelectTaggedAction(ActionDescriptor dai) {
      super(dai);
    }

    @Override
    protected void updateEnabled(LayeringElement[] selection) {
      boolean enabled = false;

      if (view.getDiagram() != null) {

        // The same filter as perform below, so the action is enabled exactly when perform would
        // select at least one cell.
        for (Iterator iter = view.getDiagram().collectCells(true, true).iterator(); iter
            .hasNext()
            && !enabled;) {

          Cell cell = (Cell) iter.next();

          if (!cell.isGroup() && cell.isVisible() && !cell.isCollapsed()) {

            // A cell with no model reference, or whose reference has no node, is skipped rather
            // than failing.
            ViewNode node = (cell.getModelRef() != null ? cell.getModelRef().getNode()
                : null);

            if (node != null) {

              // Only highlight values 1 and 3 from getHighlight(2) count as tagged; any other
              // value is ignored.
              int lighting = node.getHighlight(2);

              if (lighting == 3
                  || lighting == 1) {
                enabled = true;
              }
            }
          }
        } // next cell
      }

      setActionEnabled(enabled);
    }

    @Override
    public void perform(Action dispatcher) {
      if (view.getDiagram() != null) {

        // Applies the filter from updateEnabled cell by cell and gathers the cells that pass.
        List source = view.getDiagram().collectCells(true, true);

        ArrayList selection = new ArrayList();

        for (Iterator iter = source.iterator(); iter.hasNext();) {

          Cell cell = (Cell) iter.next();

          if (!cell.isGroup() && cell.isVisible() && !cell.isCollapsed()) {

            ViewNode node = (cell.getModelRef() != null ? cell.getModelRef().getNode()
                : null);

            if (node != null) {

              int lighting = node.getHighlight(2);

              if (lighting == 3
                  || lighting == 1) {
                selection.add(cell);
              }
            }
          }

        } // next cell

        LayeringElement[] ss = new LayeringElement[selection.size()];
        for (int i = 0; i < ss.length; i++)
          ss[i] = (LayeringElement) selection.get(i);

        view.selectionModel.select(ss, true, true, true);
      } // endif - found source

      view.repaint();
    }

  } // end inner class SelectTaggedAction


  /**
   * Toggles showing internal dependencies only
   */
  public class InternalDependenciesAction extends DiagramAction {

    public InternalDependenciesAction() {
      super(resources.createDescriptor("Show internal dependencies only"));
    }

    @Override
    public void perform(Action dispatcher) {
      view.getRenderOptions().setInternalOnly(!view.getRenderOptions().isInternalOnly());
      view.repaint();
    }

  } // end inner class InternalDependenciesAction


  /**
   * Writes the active restructuring history to a text file the user picks, one transformation per
   * line.
   */
  public class ExportTransformationsAction extends DiagramAction {

    public ExportTransformationsAction(ActionDescriptor dai) {
      super(dai);
    }

    @Override
    protected void updateEnabled(LayeringElement[] selection) {

      // Needs a diagram, a main window that is not busy, and active transformations; the history's
      // contents are checked only when the action runs.
      boolean enabled = view.getDiagram() != null
          && !browser.getApplication().getMainWindow().isBusy()
          && browser.getApplication().getRestructuringManager().getTransformations().isActive();
      setActionEnabled(enabled);
    }

    @Override
    public void perform(Action dispatcher) {
      // Shows an information dialog and stops when transformations are inactive or the history has
      // no changes, so no empty file is written.
      if (!browser.getApplication().getRestructuringManager().getTransformations().isActive()
          || !browser.getApplication().getRestructuringManager().getTransformations().getHistory().hasChanges()) {
        JOptionPane.showMessageDialog(browser.getApplication().getMainWindow().getFrame(),
            "No changes detected, nothing to export.",
            "Export transformations", JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      exportWithChooser(browser.getApplication().getMainWindow().getFrame(), fileChooser);
    }

    public void exportWithChooser(final Component opener,
            FilePicker fileChooser) {

      // Save mode is set on every call because the picker is shared and may have been used in open
      // mode.
      fileChooser.setSaveMode(true);

      // The title shows the history size, for example "Export 4 transformations" for four entries.
      File file = fileChooser.chooseFile(opener, "Export "
          + browser.getApplication().getRestructuringManager().getTransformations().getHistory().size()
          + " transformations");

      // A null file means the user cancelled and nothing is written.
      if (file != null) {

        try {

          writeTransformations(file);

        } catch (Exception ex) {
          // Any exception, checked or not, is reported in an error dialog queued with invokeLater
          // instead of propagating.
          SwingUtilities.invokeLater(new Runnable() {

            public void run() {
              JOptionPane.showMessageDialog(opener,
                  "Error writing file\n\n" + ex, "Export",
                  JOptionPane.ERROR_MESSAGE, null);
            }
          });
        }
      }
    }

    /**
     * Each history entry becomes one line made of getFrom(), a tab, then getTo(). FileWriter uses
     * the platform's default charset, and an existing file is overwritten.
     */
    public void writeTransformations(File fileOut) throws IOException {

      OperationHistory history = browser.getApplication().getRestructuringManager().getTransformations()
          .getHistory();
      BufferedWriter writer = null;

      try {

        writer = new BufferedWriter(new FileWriter(fileOut));

        for (int i = 0; i < history.size(); i++) {

          writer.write(history.get(i).getFrom() + '\t'
              + history.get(i).getTo());
          writer.newLine();

        } // next row

        // Exceptions from opening or writing pass to the caller, while the finally block still
        // closes the writer.
        writer.flush();

      } finally {

        IOUtils.closeQuietly(writer);
      }
    }

  } // end inner class ExportTransformationsAction


} // end class CodeMapActions
