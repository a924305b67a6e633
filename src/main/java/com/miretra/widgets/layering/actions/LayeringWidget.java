/*
 * Displays a layering grid as a Piccolo canvas and turns keyboard shortcuts, model events and
 * drag-and-drop into operations run through the diagram's command processor. The constructor
 * builds a DiagramModel with this widget as its listener, swaps Piccolo's pan and zoom handlers
 * for a DiagramEventHandler, and creates the DiagramState and DiagramLayerNode. installListeners
 * must then be called to attach drop, drag and key handling. A finished operation arrives in
 * loadDiagram, which rebuilds or re-marks layout, lets handleCommand choose the new selection by
 * operation type, and has revealItem pan to the result. Drops go through dropItems, which builds a
 * MoveCellOp and checks the structure lock through rejectDrop.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringControlI;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.TextElement;
import com.miretra.foundation.layering.ops.AddCellOp;
import com.miretra.foundation.layering.ops.CreateCellOp;
import com.miretra.foundation.layering.ops.DeleteOp;
import com.miretra.foundation.layering.ops.EditCellOp;
import com.miretra.foundation.layering.ops.ExpandCollapseOp;
import com.miretra.foundation.layering.ops.FlattenOp;
import com.miretra.foundation.layering.ops.InsertOp;
import com.miretra.foundation.layering.ops.IsolateOp;
import com.miretra.foundation.layering.ops.RedoOp;
import com.miretra.foundation.layering.ops.RenameCellOp;
import com.miretra.foundation.layering.ops.TransposeOp;
import com.miretra.foundation.layering.ops.UndoOp;
import com.miretra.foundation.layering.ops.UnwrapCellsOp;
import com.miretra.foundation.layering.ops.WrapCellsOp;
import com.miretra.foundation.layering.runtime.MoveCellOp;
import com.miretra.foundation.modules.MSModule;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.SeaviewApp;
import com.miretra.widgets.BusyState;
import com.miretra.widgets.WorkPanel;
import com.miretra.widgets.popup.PopupMenuBuilder;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.layering.ILWStateListener;
import com.miretra.widgets.layering.DiagramUIFactory;
import com.miretra.widgets.layering.dnd.DragHandler;
import com.miretra.widgets.layering.dnd.DragState;
import com.miretra.widgets.layering.dnd.DropData;
import com.miretra.widgets.layering.dnd.DropHandler;
import com.miretra.widgets.layering.dnd.LayeringDropTarget;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolo.util.PPickPath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class LayeringWidget extends PCanvas
  implements ILWModelListener, ILWStateListener, LayeringDropTarget {

  /* default duration for pan operations */
  public static int animationDuration = 500;

  /**
   * Copied from animationDuration once, when the class is initialized, so later changes to
   * animationDuration do not reach this field.
   */
  public static int defaultDuration = animationDuration;

  /**
   * Holds the live layout task; setDiagram interrupts it before a rebuild and resumes it
   * afterwards, and dispose clears the reference.
   */
  public LayeringController controller = null;

  /**
   * Emptied at the start of every setDiagram, so no component from an earlier diagram stays in it.
   */
  protected final CellRendererPane rendererPane;

  /**
   * May be null; when it is set, buildTooltip reads index 2, so the array then needs at least
   * three entries.
   */
  private final String[] columnNames;

  public DiagramEventHandler eventHandler;

  /**
   * Owns the items, the selection and hit testing; dispose sets it to null, after which most
   * methods here would fail on it.
   */
  public DiagramModel diagramModel;

  public DiagramState diagramState;

  public DiagramLayerNode diagramLayerNode;

  /**
   * Cleared by resetPickState and dispose; nothing else in this class writes it.
   */
  public com.miretra.foundation.hiView.HiViewContext hiView = null;

  /* selects the physical scope message when a drop is rejected */
  public boolean physicalScopeOnly;

  /**
   * Stores Boolean.TRUE under the trialmode client property, or removes the property, since a null
   * value removes a client property; paint only checks whether the property is present.
   */
  public void setTrialMode(boolean b) {
    if (b) {
      this.putClientProperty("trialmode", Boolean.valueOf(b));
    } else {
      this.putClientProperty("trialmode", null);
    }
  }

  // cached view bounds
  private PBounds viewBounds;

  /**
   * Takes a snapshot of the camera's current view bounds into viewBounds.
   */
  public void captureViewBounds() {
    viewBounds = this.getCamera().getViewBounds();
  }

  /**
   * The trial text is drawn after the normal paint so it lies on top; for example, a width of 800
   * gives x = 800 / 2 - 50 = 350 at baseline y = 20.
   */
  @Override
  public void paint(Graphics g) {
    super.paint(g);
    // Trial License
    if (this.getClientProperty("trialmode") != null) {
      g.setColor(Color.gray);
      g.drawString("TRIAL LICENSE", this.getWidth() / 2 - 50, 20);
    }
  }

  /**
   * Same as the full constructor with physicalScope false, so a rejected drop shows the
   * structural-lock message.
   */
  public LayeringWidget(Grid root, DiagramContext tc, PopupMenuBuilder pmbuilder,
      DiagramUIFactory uif, boolean locked, WorkPanel workPanel, String[] columnNames) {
    this(root, tc, pmbuilder, uif, locked, workPanel, columnNames, false);
  }

  /** Build with physical scope marker */
  public LayeringWidget(Grid diagram, DiagramContext context,
      final PopupMenuBuilder pmbuilder, DiagramUIFactory uif, boolean locked,
      WorkPanel workPanel, String[] columnNames, boolean physicalScope) {
    // Order matters here: diagramModel must exist before setUIFactory, which writes into it and
    // throws on a null factory, and before createEventHandler, which passes it on. diagramState
    // and columnNames are set only afterwards, so an overriding createEventHandler must not read
    // them.
    super();
    rendererPane = new CellRendererPane();

    diagramModel = new DiagramModel(this, context);
    diagramModel.addListener(this);
    setUIFactory(uif);

    // remove the normal pan and zoom handler
    this.removeInputEventListener(getPanEventHandler());
    // Piccolo no longer pans or zooms on its own; mouse input is left to the DiagramEventHandler
    // added next and to the optional LayerMouseHandler.
    this.removeInputEventListener(getZoomEventHandler());

    eventHandler = createEventHandler(pmbuilder, workPanel);
    addInputEventListener(eventHandler);

    if (pmbuilder != null) {
      LayerMouseHandler mhl = new LayerMouseHandler(pmbuilder); // its a listener
      mhl.install(this);
    }

    // disable antialiasing
    this.setAnimatingRenderQuality(PPaintContext.LOW_QUALITY_RENDERING);

    this.setBackground(Color.WHITE);

    // The locked flag is handed to DiagramState here; if the state is later null, setDiagram
    // recreates it with true in that position.
    diagramState = new DiagramState(this, diagram, getLayer(), locked);
    // The layer node is built now but is only added to the canvas layer in setDiagram.
    diagramLayerNode = new DiagramLayerNode(getDiagramModel());

    this.columnNames = columnNames;

    this.physicalScopeOnly = physicalScope;

  }

  /**
   * Factory hook called from the constructor; a subclass may return its own handler, but the
   * subclass's own fields are not yet initialized when this runs.
   */
  protected DiagramEventHandler createEventHandler(PopupMenuBuilder pmbuilder,
      WorkPanel workPanel) {
    return new DiagramEventHandler(diagramModel, pmbuilder, workPanel);
  }

  /**
   * Must be called once after construction; the drop and drag handlers are created with this
   * widget and are not kept in a field, and the key actions are registered last.
   */
  public final void installListeners() {
    new DropHandler(this);
    new DragHandler(this);
    registerKeyActions(); // installed after edit menu actions

  }

  /**
   * Clears Piccolo's static current pick path, which every canvas shares, and also clears the
   * hiView context.
   */
  public void resetPickState() {
    PPickPath.CURRENT_PICK_PATH = null;
    hiView = null;
  }

  /**
   * Binds the Undo, Redo, Delete and Insert keys, active only while this canvas has keyboard
   * focus; Undo and Redo use the platform menu modifier, such as Ctrl or Command.
   */
  protected void registerKeyActions() {

    // UNDO
    this.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // When the diagram reports no undo step, the keystroke does nothing.
        if (getDiagram().canUndo()) {
          UndoOp op = new UndoOp(
              getDiagram());
          getDiagram().getCommandProcessor().execute(op);
        }
      }
    } , KeyStroke.getKeyStroke(KeyEvent.VK_Z,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        JComponent.WHEN_FOCUSED);

    // REDO
    this.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (getDiagram().canRedo()) {
          RedoOp op = new RedoOp(getDiagram());
          getDiagram().getCommandProcessor().execute(op);
        }
      }
    } , KeyStroke.getKeyStroke(KeyEvent.VK_Y,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        JComponent.WHEN_FOCUSED);

    // DELETE
    this.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The operation is built from the current selection; if it reports an error it is dropped
        // without running, so an invalid deletion does nothing.
        DeleteOp op = new DeleteOp(getSelectedItems());
        if (op != null) {
          if (op.getError() == null) {
            getDiagram().getCommandProcessor().execute(op);
          }
        }
      }
    } , KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
        JComponent.WHEN_FOCUSED);

    // INSERT
    this.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // No precondition is checked before the insert runs.
        InsertOp op = new InsertOp(getDiagram());
        getDiagram().getCommandProcessor().execute(op);
      }
    } , KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),
        JComponent.WHEN_FOCUSED);

  }

  /**
   * Rebuilds without recentering; the argument only decides whether the current selection is
   * restored.
   */
  public final void rebuild(boolean all) {
    updateDiagram(all, false);
  }

  /*
  Rebuild the entire diagram
  */
  public final void updateDiagram(boolean keepSelections, boolean centerDiagram) {
    // The selection is read before setDiagram replaces the layer content, then re-applied without
    // a history entry but with a state refresh and listener notification. With keepSelections
    // false it stays null, and selectList skips it.
    List selection = null;
    if (keepSelections) {
      selection = getSelectedItems();
    }
    setDiagram(diagramState != null ? diagramState.diagram : null,
        centerDiagram);
    selectList(selection, false, true, true);
    scheduleRepaint();
  }

  /**
   * Schedule a call to paint() once things have calmed down.
   */
  public final void scheduleRepaint() {
    // Deferred with invokeLater so it runs after the events already queued on the Swing thread; it
    // invalidates the camera's bounds, layout and paint before asking both the camera and the
    // component to repaint.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        getCamera().invalidateFullBounds();
        getCamera().invalidateLayout();
        getCamera().invalidatePaint();
        getCamera().repaint();
        invalidate();
        repaint();
      }

    });
  }

  /*
  Set the diagram
  */
  public final void setDiagram(Grid diagram, boolean centerViewparm) {

    //interrupt any current layout.
    if (controller != null && controller.layoutTask != null) {
      // The layout task is stopped first so it does not move nodes while the diagram is being
      // rebuilt; it is resumed at the end of this method.
      controller.layoutTask.interrupt();
    }

    rendererPane.removeAll();

    // This is always true, so an existing state is always updated with true as its second argument
    // and the layer node is always re-added.
    boolean newDiag = true;
    if (diagramState == null) {
      diagramState = new DiagramState(this, diagram, getLayer(), newDiag);
      centerView(false);
    } else {

      // update the state
      if (diagramState.update(diagram, newDiag) || centerViewparm) {
        // Centers when the state update returns true or when the caller asked for centering.
        centerView(false);
      }
    }

    if (newDiag) { // just note that we always recreate the layer node
      getLayer().addChild(diagramLayerNode);
    }
    // Resizes to the new preferred size, which is never smaller than the parent's size.
    this.setSize(getPreferredSize());

    //manage live layout monitor.
    if (controller != null && controller.layoutTask != null) {
      // The resume is deferred to the Swing thread and first waits for pending Piccolo activities,
      // so the layout task restarts on a settled view.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          waitForLayout();
          controller.layoutTask.resume();
        }

      });
    }

  }

  /**
   * Moves the view to the center of the layer's full bounds with zero duration, so the move is
   * immediate and does not scale to fit; the view scale is then set to 1.
   */
  public void centerView(boolean animate) {
    getCamera().invalidateFullBounds();
    getCamera().invalidateLayout();
    getCamera().invalidatePaint();

    HeadwayLogger
        .debug(
            "LayeringWidget2:getCamera().animateViewToCenterBounds(getLayer().getGlobalFullBounds(), false, 0);");

    getCamera().animateViewToCenterBounds(getLayer().getGlobalFullBounds(), false,
        0);
    getCamera().setViewScale(1);
  }

  /*
  Reset the structure and presentation
  */
  public void resetInteraction() {
    // Structure is reset before presentation.
    diagramModel.resetStructure();
    diagramModel.resetPresentation();
  }

  /*
  Clean up diagram
  */
  public void dispose() {
    // Drops every reference this widget holds. After this call, getUIFactory, getSelectedItems and
    // the other methods that read diagramModel or diagramState would fail, so the widget must not
    // be used again.
    controller = null;
    if (diagramModel != null) {
      diagramModel.uiFactory = null;
      if (diagramModel.items != null) {
        diagramModel.items.clear();
      }
      diagramModel = null;
    }
    eventHandler = null;
    diagramState = null;
    diagramLayerNode = null;
    hiView = null;
  }

  public final DiagramUIFactory getUIFactory() {
    return diagramModel.uiFactory;
  }

  /**
   * Rejects null with an IllegalArgumentException; the constructor calls this method, so a null
   * factory also makes construction fail.
   */
  public final void setUIFactory(DiagramUIFactory uif) {
    if (uif == null) {
      throw new IllegalArgumentException("Diagram UI factory cannot be null!");
    }
    diagramModel.uiFactory = uif;
  }

  /**
   * Takes the larger of the diagram's size and the parent's size in each dimension, so the canvas
   * fills its parent; for example, a 600x400 diagram in an 800x300 parent gives 800x400.
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension pref = diagramState.getPreferredSize();
    // take parent window into account
    if (getParent() != null) {
      Dimension dsize = getParent().getSize();
      if (dsize.width > pref.width) {
        pref.width = dsize.width;
      }
      if (dsize.height > pref.height) {
        pref.height = dsize.height;
      }
    }
    return pref;
  }
  //----------------------------------------------------

  public LayeringModel getDiagram() {
    // Returns null when there is no state or when its diagram is not a LayeringModel.
    return (diagramState != null
        && diagramState.diagram instanceof LayeringModel) ? (LayeringModel) diagramState.diagram
        : null;
  }

  public DiagramModel getDiagramModel() {
    return diagramModel;
  }

  public void addModelListener(ILWModelListener listener) {
    diagramModel.addListener(listener);
  }

  public void setController(LayeringController controller) {
    this.controller = controller;
  }

  public LayeringController getController() {
    return controller;
  }

  /**
   * Blocks until the Piccolo root has no scheduled activities left; setDiagram and revealItem call
   * it from invokeLater tasks before acting on the view.
   */
  public void waitForLayout() {
    getRoot().waitForActivities();
  }

  // ***************************
  //  ILWModelListener Interface

  @Override
  public void refreshHit(JComponent diagram) {
  }

  @Override
  public void selectedDiagramChanged(JComponent oldDiag, List oldSS, List newSS) {
  }

  /**
   * A layout change can alter the diagram's preferred size, so the canvas is resized.
   */
  @Override
  public void selectedDiagramLayoutChanged(List oldSS, List newSS) {
    this.setSize(getPreferredSize());
  }

  @Override
  public void diagramItemHighlighted(Object item) {
    repaintFor("itemHighlighted");
  }

  @Override
  public void diagramItemSelected(JComponent diagram, List items) {
    repaintFor("itemSelected");
  }

  @Override
  public void diagramItemDoubleClicked(JComponent diagram, List items, Object clickedItem,
      boolean diagramPopupRegion) {
  }

  /**
   * Repaints the whole component for both highlight and selection changes.
   */
  private void repaintFor(String event) {
    super.repaint();
  }

  /**
   * An empty array is treated like null and reaches the model as a null selection.
   */
  public void selectItems(LayeringControlI[] items, boolean selectAll, boolean resetSel,
      boolean addToHistoryList) {
    if (items != null && items.length > 0) {
      diagramModel.select(items, selectAll, resetSel, addToHistoryList);
    } else {
      diagramModel.select((LayeringControlI[]) null, selectAll, resetSel, addToHistoryList);
    }
  }

  /**
   * Wraps one item in a one-element array; null passes a null selection to the model.
   */
  public void selectItem(LayeringControlI item, boolean selectAll, boolean resetSel,
      boolean addToHistoryList) {
    if (item != null) {
      LayeringControlI[] items = new LayeringControlI[1];
      items[0] = item;
      diagramModel.select(items, selectAll, resetSel, addToHistoryList);
    } else {
      diagramModel.select((LayeringControlI[]) null, selectAll, resetSel, addToHistoryList);
    }
  }

  public List getSelectedItems() {
    return diagramModel.getSelectedItems();
  }

  /**
   * Entry point for a finished operation. The selected cells are captured before any rebuild so
   * handleCommand can restore them. A structural change to the shown diagram rebuilds it, while
   * any other event only re-marks all items for layout. Exceptions are logged rather than thrown,
   * and the finally block clears the busy state on every path.
   */
  public void loadDiagram(LayeringEvent event) {
    try {
      BusyState.setBusy(true);

      List cellsToSelect = diagramModel.getSelectedCells();
      boolean doCenter = false;
      if (event.getDiagram() == diagramState.diagram && event.isStructural()) {
        this.updateDiagram(event.keepSelections(), event.centerDiagram());
        doCenter = true;
      } else {
        this.markAllForLayout();
      }
      this.revalidate();
      this.repaint();

      // handleCommand may replace the event's target, for example with the first restored cell
      // after a move; the returned target is what gets revealed.
      LayeringControlI target = handleCommand(event, cellsToSelect);

      revealItem(doCenter, target);

    } catch (Exception e) {
      HeadwayLogger.logStackTrace(e);
    } finally {
      BusyState.setBusy(false);
    }
  }

  /**
   * Looks up the diagram item shown for the target and pans to it; nothing happens for a null
   * target or for one with no diagram item.
   */
  public void revealItem(boolean doCenter, LayeringControlI target) {
    Object item = null;
    DiagramItem ditem = null;
    if (target != null) {
      ditem = diagramModel.getItem((Object) target);
    }
    if (ditem != null) {

      Rectangle2D focusRect = ditem.bounds;

      // A node without bounds falls back to a 10 by 10 box at the node's position; for example, a
      // node at (120.7, 40.2) gives (120, 40, 10, 10) after the int casts.
      if (focusRect == null && ditem instanceof NodeItem) {
        NodeItem nitem = (NodeItem) ditem;
        focusRect = new Rectangle((int) nitem.getNode().getPosition().x,
            (int) nitem.getNode().getPosition().y, 10, 10);
      }

      if (focusRect != null) {

        Rectangle2D targetBounds = focusRect.getBounds2D();

        getVisibleRect();

        PCamera transformer = getCamera();

        PBounds pB = new PBounds(targetBounds);
        transformer.viewToLocal(pB);

        // The pan is deferred and waits for running activities, so it starts after layout
        // animations end and then moves the view over animationDuration milliseconds, 500 by
        // default.
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            waitForLayout();
            getCamera().animateViewToCenterBounds(targetBounds, false, animationDuration);
          }

        });

      }
    }
  }

  /**
   * Chooses the selection after an operation. The branches are tested in order and the first match
   * wins, so an event matching several instanceof checks takes the earliest branch. Returns the
   * target to reveal.
   */
  protected LayeringControlI handleCommand(LayeringEvent event, List cellsToSelect) {

    LayeringControlI target = event.getTarget();

    if (event instanceof DeleteOp) {
      // After a delete, the selection is cleared.
      selectItem(null, true, true, true);

    } else if (event instanceof InsertOp) {

      if (target != null) {
        selectItem(target, true, true, true);
      }
      grabFocus();

    } else if (event instanceof MoveCellOp) {

      // Without a target, the cells selected before the move are re-selected, and the first of
      // them becomes the target to reveal if it is a Cell.
      if (target != null) {
        selectItem(target, true, true, true);
      } else {

        if (cellsToSelect != null && cellsToSelect.get(0) instanceof Cell) {
          target = (Cell) cellsToSelect.get(0);
        }
        selectList(cellsToSelect, true, true, true);

      }
      grabFocus();

    } else if (event instanceof EditCellOp && ((EditCellOp) event).getEditedCell() != null) {

      grabFocus();

    } else if (event instanceof CreateCellOp && ((CreateCellOp) event).createdCell != null) {

      // Created, added and renamed cells are selected with the reset and history flags false; each
      // of these branches applies only when the operation's cell field is set.
      selectItem(target, true, false, false);

      grabFocus();

    } else if (event instanceof AddCellOp && ((AddCellOp) event).addedCell != null) {

      selectItem(target, true, false, false);

      grabFocus();

    } else if (event instanceof RenameCellOp && ((RenameCellOp) event).renamedCell != null) {

      selectItem(target, true, false, false);

      grabFocus();

    } else if (event instanceof WrapCellsOp && ((WrapCellsOp) event).getWrapper() != null) {

      // Unlike create, add and rename, a wrap is recorded in the selection history.
      selectItem(target, true, false, true);

      grabFocus();

    } else if (cellsToSelect != null && (event instanceof FlattenOp || event instanceof UnwrapCellsOp
        || event instanceof TransposeOp || event instanceof ExpandCollapseOp
        || event instanceof IsolateOp)) {
      // Operations that restructure existing cells restore the previous selection with a history
      // entry; when no cells were captured, nothing is selected here.
      selectList(cellsToSelect, true, true, true);
      grabFocus();
    }

    return target;
  }

  protected void selectList(List selection, boolean addToHistoryList,
      boolean ensureStateUpToDate, boolean refeedSelectionToListeners) {
    // Scan the selected items to see if any is already selected.
    if (selection != null) {
      // A null selection does nothing. reselect is true when history is wanted or when the model
      // reports the items as not already selected. The flags reach select in a different order
      // from this method's parameters: refeed goes second, ensureStateUpToDate third and reselect
      // last.
      LayeringControlI[] array = new LayeringControlI[selection.size()];
      selection.toArray(array);
      boolean reselect = addToHistoryList || !diagramModel.isSelected(array);
      diagramModel.select(array, refeedSelectionToListeners, ensureStateUpToDate,
          reselect);
    }
  }

  // OVERRIDDEN ITEMS
  @Override
  public String getToolTipText(MouseEvent event) {
    // Points outside the model's visible area get no tooltip, and no hit test is made for them.
    Point pt = event.getPoint();
    if (!diagramModel.getVisibleArea().contains(pt.x, pt.y)) {
      return null;
    }
    DiagramItem item = itemAt(pt.x, pt.y);
    if (item != null) {
      return buildTooltip(item);
    }
    return null;
  }

  /**
   * Checks, in order, for a TextElement element, a TextItem and a Cell element; anything else gets
   * no tooltip. The text has < and > escaped and starts with <html>, so Swing renders it as HTML
   * without reading cell text as tags.
   */
  protected String buildTooltip(DiagramItem item) {

    if (item.getElement() != null && item.getElement() instanceof TextElement) {
      String text = item.toString().replace("<", "&lt;").replace(">", "&gt;");
      return "<html>"
          + MSModule.formatForDisplay(text,
              SeaviewApp.getInstance().getSettings().getModuleFormat());
    } else if (item instanceof TextItem) {
      String text = item.toString().replace("<", "&lt;").replace(">", "&gt;");
      return "<html>"
          + MSModule.formatForDisplay(text,
          SeaviewApp.getInstance().getSettings().getModuleFormat());

    } else if (item.getElement() != null && item.getElement() instanceof Cell) {
      Cell cell = (Cell) item.getElement();

      // A null or blank tooltip text gives no tooltip at all.
      String text = cell.getTooltipText();

      if (text == null || text.trim().equals("")) {
        return null;
      }

      text = text.replace("<", "&lt;").replace(">", "&gt;");

      // Here the <html> prefix is added before formatForDisplay runs, whereas the text branches
      // add it after formatting.
      text = "<html>" + text;

      // For a container with 3 contents and a columnNames[2] of Modules, this appends " contains 3
      // modules"; a spec note follows when the cell is outside the spec.
      if (cell.isContainer() && columnNames != null) {
        text += " contains " + cell.getContentCount() + " "
            + columnNames[2].toLowerCase();

        if (cell.isOutsideSpec()) {
          text +=
              ", but is not included in the spec (right-click/add to add it to the spec and remove violation)";
        }
      }

      // handle ms
      return MSModule.formatForDisplay(
          text,
          SeaviewApp.getInstance().getSettings().getModuleFormat());

    } else {
      return null;
    }

  }

  public DiagramItem itemAt(int x, int y) {
    return diagramModel.itemAt(x, y);
  }

  /**
   * All nodes considered live.
   * force layout etc. will select all cells
   */
  public void markAllForLayout() {
    // Marks both cell items and node items.
    markForLayout(true, true);
  }

  /**
   * All cells in diagram have live movement computation marked.
   * force layout etc. will select all cells
   */
  public void markForLayout(boolean cells, boolean nodes) {
    // Only sets flags: items that do not match the requested kinds keep whatever flag they already
    // had, and no flag is cleared.
    Iterator i = diagramModel.items.values().iterator();
    while (i.hasNext()) {
      DiagramItem item = (DiagramItem) i.next();
      if (cells && item instanceof CellItem) {
        item.setLayoutMarked(true);
      }
      if (nodes && item instanceof NodeItem) {
        item.setLayoutMarked(true);
      }
    }
    this.revalidate();
    this.repaint();
  }

  // ***************************
  //  LayeringDropTarget interface

  @Override
  public Cell[] getSelectedCells() {
    // Only a selection of exactly one CellItem yields an array, holding that one cell; an empty,
    // multiple or non-cell selection returns null.
    List selList = diagramModel.getSelection(true, true);
    if (selList != null && selList.size() == 1
        && selList.get(0) instanceof CellItem) {
      CellItem cItem = (CellItem) selList.get(0);
      Cell[] sItems = new Cell[1];
      sItems[0] = cItem.getCell();
      return sItems;
    }
    return null;
  }

  @Override
  public JComponent getTargetComponent() {
    return this;
  }

  @Override
  public void dragExit(DropTargetEvent event) {
    // Clears the highlighted drop target when the drag leaves the canvas.
    diagramModel.setDropTarget((DiagramItem) null);
  }

  @Override
  public void dragOver(DropTargetDragEvent event) {
    // Highlights the item under the cursor as the drag moves.
    eventHandler.showDropTarget(event.getLocation());
  }

  @Override
  public void drop(DropTargetDropEvent event, Object dropData) {

    // Handles the payload by type: a dropped LayeringModel is only logged, a single Cell is
    // wrapped in an array, and DropData carries cells together with the model they came from. The
    // result of dropItems is not used here.
    if (dropData instanceof LayeringModel) {
      LayeringModel ds = (LayeringModel) dropData;
      HeadwayLogger.info("Dropped " + ds.getName() + " on " + getDiagram().getName());
    } else if (dropData instanceof Cell) {
      dropItems(event.getLocation(), new Cell[] { (Cell) dropData }, null,
          false);
    } else if (dropData instanceof Cell[]) {
      dropItems(event.getLocation(), (Cell[]) dropData, null, false);
    } else if (dropData instanceof DropData) {
      DropData idata = (DropData) dropData;
      if (idata.model != null) {
        if (idata.model == getDiagram()) {
          // A DropData whose model is the shown diagram is refused with a RuntimeException before
          // any move runs.
          throw new RuntimeException("Cannot drop a diagram onto itself");
        }
      }
      dropItems(event.getLocation(), idata.cells, idata.model, false);
    }
  }

  /**
   * Only the first cell is handed to a MoveCellOp. Its destination depends on the item under pt: a
   * cell, the two ends of a link, the two cells of a label, or the diagram itself for a background
   * drop. Any other item kind does nothing. An operation that reports an error is skipped and true
   * is still returned; false comes only from a rejection under the structure lock.
   */
  protected boolean dropItems(Point pt, Cell[] cells, LayeringModel model,
      boolean showIntegrityWarning) {

    MoveCellOp fop;

    Cell cell = cells[0];

    // get item to use as target
    DiagramItem item = diagramModel.itemAt(pt.x, pt.y);

    if (item != null) {

      Object toCell = null;

      if (item instanceof CellItem) {

        CellItem cItem = (CellItem) item;

        fop = new MoveCellOp(cell, cItem.cell, model);
        if (fop != null && fop.getError() == null) {
          // Under a structure lock, a drop onto a fixed cell is rejected, and so is a drop onto a
          // cell whose grid scope differs from the dragged cell's; scopes are compared by
          // reference.
          if (diagramState.diagram.getOptions().isStructureLocked()) {
            if (cItem.cell.isFixed()) {
              if (!rejectDrop()) {
                return false;
              }
            } else if (cItem.cell.getParent().getGrid().getScope() != cell.getParent().getGrid().getScope()) {
              if (!rejectDrop()) {
                return false;
              }
            }
          }
          // The drag action from DragState is set on the operation before it runs.
          fop.setAction(DragState.getAction());
          ((LayeringModel) diagramState.diagram).getCommandProcessor().execute(fop);
        }

      } else if (item instanceof LinkItem) {

        LinkItem lItem = (LinkItem) item;

        fop = new MoveCellOp(cell, lItem.source, lItem.target, model);
        if (fop != null && fop.getError() == null) {
          // The scope to compare comes from the link's source grid, or from its target grid when
          // there is no source; a dragged cell without a parent is also rejected.
          if (diagramState.diagram.getOptions().isStructureLocked()) {
            Grid top = null;
            if (lItem.source != null) {
              top = lItem.source.getGrid();
            } else if (lItem.target != null) {
              top = lItem.target.getGrid();
            }

            if (cell.getParent() == null || top.getScope() != cell.getParent().getGrid()
                .getScope()) {
              if (!rejectDrop()) {
                return false;
              }
            }
          }
          fop.setAction(DragState.getAction());
          ((LayeringModel) diagramState.diagram).getCommandProcessor().execute(fop);
        }

      } else if (item instanceof CellLabelItem) {

        CellLabelItem lItem = (CellLabelItem) item;
        fop = new MoveCellOp(cell, lItem.first, lItem.second, model);
        if (fop != null && fop.getError() == null) {
          if (diagramState.diagram.getOptions().isStructureLocked()) {
            Grid top = null;
            // The label's cells are compared through their parent's grid; unlike links, a dragged
            // cell without a parent is accepted here.
            if (lItem.first != null) {
              top = lItem.first.getParent().getGrid();
            } else if (lItem.second != null) {
              top = lItem.second.getParent().getGrid();
            }

            if (cell.getParent() != null && top.getScope() != cell
                .getParent().getGrid().getScope()) {
              if (!rejectDrop()) {
                return false;
              }
            }
          }
          fop.setAction(DragState.getAction());
          ((LayeringModel) diagramState.diagram).getCommandProcessor().execute(fop);
        }

      }
    } else {
      // dropping on background
      fop = new MoveCellOp(cell, (LayeringModel) diagramState.diagram, model);
      if (fop != null && fop.getError() == null) {
        // A locked diagram rejects every background drop.
        if (diagramState.diagram.getOptions().isStructureLocked()) {
          if (!rejectDrop()) {
            return false;
          }
        }

        fop.setAction(DragState.getAction());
        ((LayeringModel) diagramState.diagram).getCommandProcessor().execute(fop);

      }
    }
    return true;
  }

  /**
   * Shows the message chosen by physicalScopeOnly later on the Swing thread, so the drop returns
   * before the dialog opens. It always returns false, which makes each caller's check return
   * false.
   */
  public boolean rejectDrop() {
    if (physicalScopeOnly) {
      Runnable doIt = new Runnable() {

        @Override
        public void run() {
          JOptionPane.showMessageDialog(LayeringWidget.this,
              "You cannot move an item out of its physical scope.", "Drop ...",
              JOptionPane.INFORMATION_MESSAGE);

        }
      };
      SwingUtilities.invokeLater(doIt);

    } else {

      Runnable doIt = new Runnable() {

        @Override
        public void run() {
          JOptionPane.showMessageDialog(LayeringWidget.this,
              "The diagram is locked for structural changes.", "Drop ...",
              JOptionPane.INFORMATION_MESSAGE);
        }
      };

      SwingUtilities.invokeLater(doIt);

    }

    return false;
  }

  /**
   * Marks the canvas as interacting.
   */
  @Override
  public void beginInteraction() {
    // Puts the Piccolo canvas into its interacting state until endInteraction is called.
    setInteracting(true);
  }

  @Override
  public void endInteraction() {
    setInteracting(false);
  }

  /**
   * Empty hook for subclasses; renameCell forwards to it.
   */
  public void onNodeRenamed(DiagramItem node) {
  }

  // called from cellrenderercomponent in editing mode
  @Override
  public void renameCell(Object item) {
    // The argument is cast to DiagramItem, so any other type throws a ClassCastException.
    onNodeRenamed((DiagramItem) item);
  }

}
