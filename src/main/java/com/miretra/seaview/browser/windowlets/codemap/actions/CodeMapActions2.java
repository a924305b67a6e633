/*
 * Builds the code map's editing and filtering actions on top of LayeringActions. Each inner action
 * extends SelectionAction and overrides updateEnabled, which sets the enabled state from whether
 * the controller is current, whether the restructuring session is editable and what the selection
 * holds. Most also override createEvent, which builds an operation from the
 * com.miretra.foundation.levelizing.undo package against the session and the project's structure
 * map, and returns null when the user cancels a prompt. The collapse and expand actions override
 * perform instead, and either dispatch a collapse operation themselves or hand the selection to
 * the model listener. The constructor's trialEdition flag leaves thirteen of the actions null; the
 * others are bound to the application's shared actions, looked up by key.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.levelizing.undo.UndoFilterAction;
import com.miretra.foundation.levelizing.undo.HideAction;
import com.miretra.foundation.levelizing.undo.BulkHideAction;
import com.miretra.foundation.levelizing.undo.UnhideAction;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringNode;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.session.RestructuringSession;
import com.miretra.foundation.restructuring.util.RestructuringUtil;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.WindowActions;
import com.miretra.util.properties.Options;
import com.miretra.widgets.actions.UiAction;
import com.miretra.widgets.actions.UiActionFactory;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.layering.actions.DiagramView;
import com.miretra.widgets.layering.actions.LayeringActions;
import com.miretra.widgets.layering.actions.LayeringSelectionModel;
import com.miretra.widgets.layering.actions.LayeringWidget;
import com.brivimex.api.project.Project;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Every action built in the constructor reads actionFactory and view from LayeringActions, so it
 * relies on the super call having set them up first.
 */
public class CodeMapActions2 extends LayeringActions {

   /**
    * Used throughout to test isCurrent, to reach the application profile for labels, the window
    * manager for dialog parents and the hi-view for the display root.
    */
   public final RegionalController controller;

   /**
    * Receives the expand and collapse requests from ExpandAction and DoubleClickExpandAction,
    * which go to it instead of through createEvent.
    */
   public final ILWModelListener listener;

   /**
    * Supplies the structure map handed to almost every operation built below.
    */
   public final Project project;

   /**
    * Its isEditable gates nearly every action, and its history's action list answers the paste,
    * undo, redo and filter-navigation checks.
    */
   public final RestructuringSession restructuring;

   // the standard actions
   public final LayeringActions.LayeringAction deleteAction, addAction, renameAction,
         commentAction, expandAction, collapseAllAction, wrapAction, realizeAction, unwrapAction,
         flattenAction, autoStructureAction, tidyAction, addClassAction, dependencyAction,
         dependencyReverseAction, deepTidyAction, addSecondaryAction, undoAction,
         redoAction, copyNameAction, doubleClickExpandAction, deepFlattenAction,
         filterOutAction, filterInAction, pasteAction, unfilterContentsAction, unfilterAllAction,
         filterToPreviousAction, filterToNextAction, filterOutTaggedAction,
         filterInTaggedAction, prefixParentAction, prefixPathAction, extractAction;

   public CodeMapActions2(RegionalController controller, LayeringWidget component,
         DiagramView diagramView,
         ILWModelListener listener, UiActionFactory uacActionFactory,
         boolean trialEdition, Project project,
         RestructuringSession restructuring) {

      super(component, diagramView, uacActionFactory);

      // Must be set before any action is created below, because the action constructors read the
      // profile and window manager through it.
      this.controller = controller;

      this.listener = listener;
      this.project = project;

      // The remaining fields are final, so each one must be given a value, even null, on every
      // path through the constructor.
      this.restructuring = restructuring;

      // create the actions themselves

      this.addAction = new AddAction();
      // The add actions share AddAction's prompt and differ in the typed and secondary flags and
      // in isPrimaryType, which together pick the label and the kind of node added.
      this.addClassAction = new AddClassAction();
      this.addSecondaryAction = new AddSecondaryAction();
      this.commentAction = new CommentAction();
      this.renameAction = new RenameAction();
      this.prefixParentAction = new PrefixParentAction();
      this.prefixPathAction = new PrefixPathAction();
      this.realizeAction = new RealizeAction();
      this.wrapAction = new WrapAction();
      this.unwrapAction = new UnwrapAction();
      this.autoStructureAction = new AutoStructureAction();
      this.flattenAction = new FlattenAction();
      this.deepFlattenAction = new DeepFlattenAction();
      // One class serves both tidy actions; the deep flag is passed to canTidy and to the
      // HideAction it builds.
      this.tidyAction = new TidyAction(false);
      this.deepTidyAction = new TidyAction(true);
      // dependencyAction is built with reversed set to true, so it swaps the two selected entities
      // before checking; dependencyReverseAction keeps the selection order.
      this.dependencyAction = new DependencyAction(true);
      this.dependencyReverseAction = new DependencyAction(false);
      this.copyNameAction = new CopyNameAction();
      this.doubleClickExpandAction = new DoubleClickExpandAction();
      this.expandAction = new ExpandAction();
      this.collapseAllAction = new CollapseAllAction();

      // In the trial edition these thirteen fields stay null, so any code reading them has to
      // allow for null.
      if (trialEdition) {
         this.deleteAction = null;
         this.pasteAction = null;
         this.undoAction = null;
         this.redoAction = null;
         this.filterOutAction = null;
         this.filterInAction = null;
         this.filterOutTaggedAction = null;
         this.filterInTaggedAction = null;
         this.unfilterContentsAction = null;
         this.unfilterAllAction = null;
         this.filterToPreviousAction = null;
         this.filterToNextAction = null;
         this.extractAction = null;
      } else {
         // Each key names a shared UiAction from the application's action set, which the
         // SelectionAction wraps, so these actions reuse the application's entries instead of new
         // ones from actionFactory.
         WindowActions ica = ((WindowActions) controller.getController().getApplication().getActions());

         this.deleteAction = new DeleteAction(ica.getAction("codemap-delete"));
         this.pasteAction = new PasteAction(ica.getAction("codemap-paste"));
         this.undoAction = new UndoAction(ica.getAction("codemap-undo"));
         this.redoAction = new RedoAction(ica.getAction("codemap-redo"));
         this.filterOutAction = new FilterAction(ica.getAction("filter-out"), false);
         this.filterInAction = new FilterAction(ica.getAction("filter-in"), true);
         this.filterOutTaggedAction = new FilterTaggedAction(ica
               .getAction("filter-out-tagged"), false);
         this.filterInTaggedAction = new FilterTaggedAction(ica
               .getAction("filter-in-tagged"), true);
         this.unfilterContentsAction = new UnfilterContentsAction(ica
               .getAction("unfilter-contents"));
         this.unfilterAllAction = new UnfilterAllAction(ica.getAction("unfilter-all"));
         this.filterToPreviousAction = new FilterToPreviousAction(ica
               .getAction("filter-to-previous"));
         this.filterToNextAction = new FilterToNextAction(ica.getAction("filter-to-next"));
         // Only extractAction in this branch takes its UiAction from actionFactory rather than
         // from the application's action set.
         this.extractAction = new ExtractAction();

      }

   }

   /**
    * The action to add a new primary (or secondary) entity to the
    * restructuring
    */
   private class AddAction extends LayeringActions.SelectionAction {

      /**
       * When false, every selected node must also be a container for the action to be enabled;
       * when true, leaves are allowed as targets.
       */
      final private boolean typed;

      /**
       * Forwarded to AddOperation and, when isPrimaryType is false, chooses the secondary label
       * over the leaf label in the name prompt.
       */
      protected final boolean secondary;

      /**
       * Default form adds a primary entity: label and icon come from elements 0 and 1 of the
       * profile's primary type, typed and secondary are both false, and Alt+Shift+G is bound on
       * the view.
       */
      public AddAction() {
         this(actionFactory.createAction(controller.getController().getApplication()
               .getProfile().getPrimaryType()[0], controller.getController().getApplication().getProfile().getPrimaryType()[1]),
               false, false);

         getAction().registerKeyStroke(
               KeyStroke.getKeyStroke(KeyEvent.VK_G,
                     InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), view);
      }

      /**
       * Shared by the subclasses, which pass their own UiAction and flags.
       */
      public AddAction(UiAction icaAction,
            boolean typed, boolean secondary) {
         super(icaAction);
         this.typed = typed;
         this.secondary = secondary;
      }

      /**
       * A null or empty selection keeps the action enabled. Otherwise each selected object must be
       * a Cell whose item has a node that is restructurable and, when typed is false, a container;
       * the first failure stops the loop. For example, a primary add with one selected leaf node
       * is disabled, while a leaf add with the same selection is enabled.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = true;

         if (!controller.isCurrent() || !restructuring.isEditable()) {
            enabled = false;
         } else {

            if (selection != null && selection.length > 0) {

               for (int i = 0; i < selection.length; i++) {
                  if (!(selection[i] instanceof Cell)) {
                     enabled = false;
                     break;
                  } else {
                     Cell cell = (Cell) selection[i];
                     if (cell.getItem() == null
                           || cell.getItem().getNode() == null) {
                        enabled = false;
                        break;
                     } else {
                        HiViewObject node = cell.getItem().getNode();

                        if (!node.isRestructurable() || (!typed && !node.isContainer())) {
                           enabled = false;
                           break;
                        }

                     }

                  }

               }

            }

         }

         // No model on the view disables the action whatever the selection checks found; every
         // action below ends the same way.
         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * The prompt comes first, so cancelling it yields null and no operation; any exception while
       * prompting or building is logged and also yields null.
       */
      @Override
      protected LayeringEvent createEvent() {

         try {

            String s = promptForName();
            if (s == null) {
               return null;
            } else {
               // The whole current selection is passed as the place to add into, together with the
               // chosen name and the two type flags.
               return new com.miretra.foundation.levelizing.undo.AddOperation(
                     restructuring, project.getStructureMap(), view.getSelection(), s,
                     isPrimaryType(), secondary);
            }
         }
         catch (Exception ex) {
            HeadwayLogger.error(ex.getMessage());
            return null;
         }
      }

      /**
       * Overridden to false by the leaf and secondary subclasses, which changes both the prompt
       * title and the flag given to AddOperation.
       */
      protected boolean isPrimaryType() {
         return true;
      }

      /**
       * Keeps asking until the user cancels, which returns null, or enters a name NameValidator
       * accepts, which is returned; each rejected name shows an error dialog and the input dialog
       * opens again. The title is "Add " followed by the primary type name, else the secondary
       * type when secondary is set, else the leaf type.
       */
      public String promptForName() {

         // JOptionPane dialogs must be created on the Swing event dispatch thread, so any other
         // caller gets a RuntimeException before a dialog opens.
         if (!SwingUtilities.isEventDispatchThread())
            throw new RuntimeException("Opps, wrong thread");

         String msg = "Add ";
         if (isPrimaryType()) {
            msg += controller.getController().getApplication().getProfile().getPrimaryType()[0];
         } else if (secondary) {
            msg += controller.getController().getApplication().getProfile().getSecondaryType()[0];
         } else {
            msg += controller.getController().getApplication().getProfile().getLeafType()[0];
         }

         while (true) {
            String s = JOptionPane.showInputDialog(controller.getController().getWindowManager().getMainWindow(),
                  "Name", msg, JOptionPane.INFORMATION_MESSAGE);

            if (s == null || com.miretra.foundation.layering.NameValidator.isValidName(s, ' '))
               return s;
            else
               JOptionPane.showMessageDialog(controller.getController().getWindowManager().getMainWindow(),
                     com.miretra.foundation.layering.NameValidator.getInvalidNameMessage(controller.getHiViewSpec().getSeparator()), msg,
                     JOptionPane.ERROR_MESSAGE);
         }

      }
   }

   /**
    * The action to add a new leaf entity to the restructuring
    */
   private class AddClassAction extends AddAction {

      /**
       * typed is true, so leaves can be selected as targets, and secondary is false, so with
       * isPrimaryType false the prompt falls through to the leaf type label.
       */
      public AddClassAction() {
         super(actionFactory.createAction(controller.getController().getApplication()
               .getProfile().getLeafType()[0], controller.getController().getApplication().getProfile().getLeafType()[1]),
               true, false);
      }

      /**
       * Returning false sends promptForName past the primary branch, and is passed to AddOperation
       * as its primary flag.
       */
      @Override
      protected boolean isPrimaryType() {
         return false;
      }

      /**
       * Same steps as AddAction's createEvent; the difference lies only in the false primary flag
       * and the false secondary flag it passes on.
       */
      @Override
      protected LayeringEvent createEvent() {

         try {

            String s = promptForName();
            if (s == null) {
               return null;
            } else {
               return new com.miretra.foundation.levelizing.undo.AddOperation(
                     restructuring, project.getStructureMap(), view.getSelection(), s,
                     isPrimaryType(), secondary);
            }
         }
         catch (Exception ex) {
            HeadwayLogger.error(ex.getMessage());
            return null;
         }
      }

   }

   /**
    * The action to add a new secondary entity to the restructuring
    */
   private class AddSecondaryAction extends AddAction {

      /**
       * Both typed and secondary are true, so the prompt uses the profile's secondary type name
       * and AddOperation receives the secondary flag.
       */
      public AddSecondaryAction() {
         super(actionFactory.createAction(controller.getController().getApplication()
               .getProfile().getSecondaryType()[0], controller.getController().getApplication().getProfile().getSecondaryType()[1]),
               true, true);
      }

      /**
       * False here lets promptForName reach the secondary branch.
       */
      @Override
      protected boolean isPrimaryType() {
         return false;
      }

      /**
       * Unlike the other add actions, this one is enabled only when nothing is selected, given a
       * current controller and an editable session.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         // check if also restructurable at all
         boolean enabled = true;
         if (!controller.isCurrent() || !restructuring.isEditable())
            enabled = false;
         else {

            // if not, will add into top level
            if (selection != null && selection.length > 0)
               enabled = false;
         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * view.getSelection() is empty whenever this action is enabled, so the operation is given no
       * selected target.
       */
      @Override
      protected LayeringEvent createEvent() {

         try {

            String s = promptForName();
            if (s == null) {
               return null;
            } else {
               return new com.miretra.foundation.levelizing.undo.AddOperation(
                     restructuring, project.getStructureMap(), view.getSelection(), s,
                     isPrimaryType(), secondary);
            }
         }
         catch (Exception ex) {
            HeadwayLogger.error(ex.getMessage());
            return null;
         }

      }

   }

   /**
    * The action to rename an item
    */
   private class RenameAction extends LayeringActions.SelectionAction {

      /**
       * Bound to F2 on the view.
       */
      public RenameAction() {
         super(actionFactory.createAction("Rename", "rename.gif"));

         getAction().registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), view);
      }

      /**
       * Enabled only for exactly one selected Cell whose item has a node; a multi-selection or a
       * non-cell object disables it.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {
         boolean enabled = false;
         if (controller.isCurrent() && restructuring.isEditable()
               && selection != null && selection.length == 1) {
            if (selection[0] instanceof Cell) {
               Cell cell = (Cell) selection[0];
               if (cell.getItem() != null
                     && cell.getItem().getNode() != null)
                  enabled = true;
            }
         }
         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Builds a RenameTask from the controller, the selection, the session and the project; no
       * name is gathered in this class.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new RenameTask(controller,
               null, view.getSelection(), restructuring,
               project);
      }

   }

   /**
    * CommentAction allows the user to add a comment
    */
   private class CommentAction extends AddAction {

      /**
       * Extends AddAction only to reuse its SelectionAction wiring; typed and secondary are both
       * false and it never calls promptForName.
       */
      public CommentAction() {
         this(actionFactory.createAction("Comment",
               "annotate.gif",
               "Insert a comment associated with the selected item(s) into the action list"));
      }

      /**
       * Also used by CopyNameAction, which passes its own UiAction and inherits this enablement
       * check.
       */
      public CommentAction(UiAction icaAction) {
         super(icaAction, false, false);
      }

      /**
       * Same gating as AddAction but without the restructurable and container checks: an empty
       * selection is allowed, otherwise every object must be a Cell with an item and node.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = true;

         if (!controller.isCurrent() || !restructuring.isEditable()) {
            enabled = false;
         } else {
            if (selection != null && selection.length > 0) {
               for (int i = 0; i < selection.length; i++) {
                  if (!(selection[i] instanceof Cell)) {
                     enabled = false;
                     break;
                  } else {
                     Cell cell = (Cell) selection[i];
                     if (cell.getItem() == null
                           || cell.getItem().getNode() == null) {
                        enabled = false;
                        break;
                     }
                  }
               }
            }
         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Asks once, without validation: any non-null text, including an empty string from pressing
       * OK on a blank field, becomes an AnnotateOperation over the whole selection, and cancel
       * returns null.
       */
      @Override
      protected LayeringEvent createEvent() {

         // The input dialog below must run on the event dispatch thread.
         if (!SwingUtilities.isEventDispatchThread())
            throw new RuntimeException("Opps, wrong thread");

         String s = JOptionPane.showInputDialog(controller.getController().getWindowManager().getMainWindow(),
               "Text", "Annotate", JOptionPane.INFORMATION_MESSAGE);

         if (s != null) {
            return new com.miretra.foundation.levelizing.undo.AnnotateOperation(
                  restructuring, project.getStructureMap(), view.getSelection(), s);
         } else
            return null;

      }

   }

   /**
    * CopyNameAction allows the user to copy a fully qualified item name to the
    * clipboard
    */
   private class CopyNameAction extends CommentAction {

      /**
       * Inherits CommentAction's updateEnabled, so it needs a current controller and an editable
       * session even though it only copies names.
       */
      public CopyNameAction() {
         super(actionFactory.createAction("Copy name", "copy.gif",
               "Copy the fully qualified name of the selected items to the clipboard"));
      }

      /**
       * No prompt: the operation is built straight from the structure map and the selection.
       */
      @Override
      protected LayeringEvent createEvent() {

         return new com.miretra.foundation.levelizing.undo.CopyNameOperation(project
               .getStructureMap(), view.getSelection());

      }

   }

   /**
    * DeleteAction allows the user to remove cells from the hierarchy
    */
   private class DeleteAction extends LayeringActions.SelectionAction {

      /**
       * Wraps the application's shared delete action passed in by the constructor.
       */
      public DeleteAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Needs a non-empty selection in which every object passes: a logical Cell whose
       * collectNodes finds at least one node, a non-logical Cell with an item and node, or a
       * LayeringNode. Non-logical cells and LayeringNodes may not be mixed, in either order;
       * logical cells set neither flag, so they may appear beside either kind. For example, a cell
       * with a node followed by a LayeringNode sets isCell, then finds isCell set when marking
       * isNode, and disables the action.
       */
      @Override
      public void updateEnabled(LayeredObject[] selection) {

         boolean enabled = true;

         if (!controller.isCurrent() || !restructuring.isEditable()) {
            enabled = false;
         } else if (selection == null || selection.length <= 0)
            enabled = false;
         else {

            // These two flags record which kinds have been seen so far, so a mix is caught
            // whichever kind comes first.
            boolean isCell = false;
            boolean isNode = false;

            for (int i = 0; i < selection.length; i++) {
               if (selection[i] instanceof Cell) {
                  Cell cell = (Cell) selection[i];
                  if (cell.isLogical()) {

                     // Used only as a set of the nodes under the logical cell; only its size is
                     // read.
                     Map map = new HashMap();
                     com.miretra.foundation.restructuring.util.RestructuringUtil.collectNodes(cell, map);

                     if (map.size() == 0) {
                        enabled = false;
                        break;
                     }

                  } else {
                     if (cell.getItem() == null
                           || cell.getItem().getNode() == null) {
                        enabled = false;
                        break;
                     }

                     isCell = true;
                     if (isNode) {
                        enabled = false;
                        break;
                     }
                  }
               } else if (selection[i] instanceof LayeringNode) {
                  isNode = true;
                  if (isCell) {
                     enabled = false;
                     break;
                  }
               } else {
                  enabled = false;
                  break;
               }
            }
         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * The operation is given the view's model rather than the structure map, along with the
       * selection.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.DeleteOperation(
               restructuring, view.getModel(), view.getSelection());
      }

   }

   /**
    * FilterAction allows the user to apply a filter to cells in the hierarchy
    */
   private class FilterAction extends LayeringActions.SelectionAction {

      /**
       * True builds a FilterInOperation over the structure map; false builds a FilterOutOperation
       * over the view's model.
       */
      final boolean inverted;

      public FilterAction(UiAction icaAction,
            boolean inverted) {
         super(icaAction);
         this.inverted = inverted;
      }

      /**
       * Unlike DeleteAction, one usable cell is enough: the loop stops at the first logical Cell
       * whose collectNodes finds a node, or the first non-logical Cell with an item and node, and
       * it skips any other object. For example, a LayeringNode followed by a cell with a node
       * still enables the action.
       */
      @Override
      public void updateEnabled(LayeredObject[] selection) {

         boolean enabled = true;

         if (!controller.isCurrent() || !restructuring.isEditable()) {
            enabled = false;
         } else if (selection == null || selection.length <= 0)
            enabled = false;
         else {
            boolean valid = false;

            for (int i = 0; i < selection.length; i++) {
               if (selection[i] instanceof Cell) {

                  Cell cell = (Cell) selection[i];

                  if (cell.isLogical()) {

                     Map map = new HashMap();
                     com.miretra.foundation.restructuring.util.RestructuringUtil.collectNodes(cell, map);

                     if (map.size() != 0) {
                        valid = true;
                        break;
                     }

                  } else if (cell.getItem() != null
                        && cell.getItem().getNode() != null) {

                     valid = true;
                     break;
                  }

               }
            }

            if (!valid)
               enabled = false;
         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      @Override
      protected LayeringEvent createEvent() {
         // The whole selection is passed on, including any objects the enablement check skipped.
         if (inverted)
            return new com.miretra.foundation.levelizing.undo.FilterInOperation(
                  restructuring, project.getStructureMap(), view.getSelection());
         else
            return new com.miretra.foundation.levelizing.undo.FilterOutOperation(
                  restructuring, view.getModel(), view.getSelection());
      }

   }

   /**
    * FilterTaggedAction allows the user to apply a filter to tagged elements
    */
   private class FilterTaggedAction extends LayeringActions.SelectionAction {

      /**
       * Chooses which of collectMatching's two modes supplies the nodes in createEvent.
       */
      final boolean inverted;

      public FilterTaggedAction(UiAction icaAction,
            boolean inverted) {
         super(icaAction);
         this.inverted = inverted;
      }

      /**
       * Enabled only when the tree under the display root holds at least one node for the mode
       * given by the negated flag and at least one for the mode given by the flag; both scans pass
       * justFindOne, so each stops at its first match. A missing hi-view disables the action
       * before either scan.
       */
      @Override
      public void updateEnabled(LayeredObject[] selection) {

         boolean enabled = true;

         if (!controller.isCurrent()
               || controller.getHiView() == null
               || !restructuring.isEditable())
            enabled = false;
         else {

            List nodes = collectMatching(controller
                  .getHiView().getDisplayRoot(), !inverted, true);

            if (nodes.size() > 0) {
               nodes = collectMatching(controller
                     .getHiView().getDisplayRoot(), inverted, true);
               if (nodes.size() > 0) {
                  enabled = true;
               } else {
                  enabled = false;
               }
            } else {
               enabled = false;
            }
         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Walks the subtree depth first and returns the matching nodes, an empty list for a null
       * root. With filterIn true it collects nodes whose getFilterState(2) is 1 and still searches
       * their children; with filterIn false a node whose getFilterState(2) is 2 is added and its
       * subtree is not searched. With justFindOne set, the child loop breaks once the list is
       * non-empty. Example: a root with children A and B both at 1 gives [A] with justFindOne and
       * A, B plus their matching descendants without it.
       */
      private List<HiViewObject> collectMatching(HiViewObject root,
            boolean filterIn, boolean justFindOne) {

         List list = new ArrayList();

         if (root != null) {

            if (filterIn) {
               if (root.getFilterState(2) == 1)
                  list.add(root);
            } else {
               if (root.getFilterState(2) == 2) {
                  list.add(root);
                  return list;
               }
            }

            // Each child's results are appended to this level's list, so the justFindOne check
            // also sees matches made at this level before the loop.
            Iterator iter = root.getChildren().iterator();
            while (iter.hasNext()) {
               list.addAll(collectMatching(
                     (HiViewObject) iter.next(), filterIn, justFindOne));
               if (list.size() > 0 && justFindOne)
                  break;
            }

         }

         return list;
      }

      /**
       * Both branches build a FilterOutOperation over the view's model; only the mode used to
       * collect the nodes differs, false when inverted is set and true otherwise, with justFindOne
       * off so the full set is gathered.
       */
      @Override
      protected LayeringEvent createEvent() {

         if (inverted) {
            return new com.miretra.foundation.levelizing.undo.FilterOutOperation(
                  restructuring, view.getModel(),
                  collectMatching(controller.getHiView().getDisplayRoot(), false,
                        false));
         } else {
            return new com.miretra.foundation.levelizing.undo.FilterOutOperation(
                  restructuring, view.getModel(),
                  collectMatching(controller.getHiView().getDisplayRoot(), true,
                        false));
         }
      }

   }

   /**
    * CollapseAllAction allows the user to deselect and collapse the diagram
    */
   private class CollapseAllAction extends LayeringActions.SelectionAction {

      /**
       * The label starts with "<html>", which Swing components render as HTML text.
       */
      public CollapseAllAction() {
         super(actionFactory.createAction("<html>Collapse all",
               "collapse.gif"));
      }

      /**
       * Enabled only when nothing is selected and the view has a model.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {
         if (selection != null && selection.length != 0)
            super.setActionEnabled(false);
         else
            super.setActionEnabled(view.getModel() != null);
      }

      /**
       * Overrides perform, so createEvent is never used: it takes the model's cells from
       * getCells(true, true), builds a CollapseOperation over them with true, dispatches it
       * through the dispatcher of the operation's own source, and then refreshes the view with
       * true.
       */
      @Override
      public void perform(Action event) {

         Cell cell = null;

         if (cell == null) {

            java.util.List list = view.getModel()
                  .getCells(true, true);

            com.miretra.foundation.levelizing.undo.CollapseOperation collapse = new com.miretra.foundation.levelizing.undo.CollapseOperation(
                  list, true);
            collapse.getSource().getEventDispatcher().dispatch(collapse);

            view.refresh(true);
         }
      }

      /**
       * perform is overridden, so reaching this method means the base event path was used; it
       * throws to make that visible.
       */
      @Override
      protected LayeringEvent createEvent() {

         throw new IllegalStateException("should never be called here");

      }

   }

   /**
    * TidyAction moves items that share a scope with a sub-container into
    * their own container. If deep=true this is applied recursively.
    */
   private class TidyAction extends LayeringActions.SelectionAction {

      /**
       * Passed to canTidy during enablement and to HideAction when the event is built.
       */
      private final boolean deep;

      /**
       * The tooltip lowercases the profile's primary type name, and the label and tooltip prefix
       * switch on deep.
       */
      public TidyAction(boolean deep) {
         super(actionFactory.createAction(deep ? "Deep tidy" : "Tidy",
               "tidy.gif", (deep ? "Recursively move "
                     : "Move ")
                     + " any items, that are in same scope as a sub-"
                     + controller.getController().getApplication().getProfile().getPrimaryType()[0].toLowerCase()
                     + ", into their own "
                     + controller.getController().getApplication().getProfile().getPrimaryType()[0].toLowerCase()));

         this.deep = deep;
      }

      /**
       * Exactly one selection consults that cell's node with canTidy(deep); any other selection
       * size, zero or two or more, consults the display root instead, provided the hi-view and its
       * display root exist. A single non-cell object or a cell without a node leaves the action
       * disabled.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {
         boolean enabled = false;
         if (controller.isCurrent() && restructuring.isEditable()) {
            if (selection != null && selection.length == 1) {
               for (int i = 0; i < selection.length; i++) {
                  if (selection[i] instanceof Cell) {
                     Cell cell = (Cell) selection[i];
                     if (cell.getItem() != null
                           && cell.getItem().getNode() != null)
                        enabled = cell.getItem().getNode().canTidy(deep);
                  }
               }
            } else {
               if (controller.getHiView() != null
                     && controller.getHiView().getDisplayRoot() != null)
                  enabled = controller.getHiView().getDisplayRoot().canTidy(deep);
            }
         }
         setActionEnabled(view.getModel() != null && enabled);
      }

      @Override
      protected LayeringEvent createEvent() {
         // Any non-empty selection list is treated as holding a cell at index 0. A null or empty
         // selection falls back to the display root.
         if (view.getSelection() != null && !view.getSelection().isEmpty()) {
            HiViewObject node = ((Cell) view.getSelection().get(0)).getItem().getNode();
            // The same HideAction class serves both Tidy and Deep tidy, with deep passed through.
            return new HideAction(restructuring, project.getStructureMap(), node, deep);
         } else {
            return new HideAction(restructuring, project.getStructureMap(), controller.getHiView().getDisplayRoot(), deep);
         }
      }

   }

   /**
    * FlattenAction moves all leaf items in sub-containers of the selection up
    * into the selected container
    */
   private class FlattenAction extends LayeringActions.SelectionAction {

      /**
       * The label is the profile's flatten label with the text "Flattened t" replaced by "T", so a
       * label such as "Flattened tree" becomes "Tree". The key stroke is Alt+Shift+Period.
       */
      public FlattenAction() {
         this(actionFactory.createAction(controller.getController().getApplication()
               .getProfile().getFlattenLabel().replace("Flattened t", "T"), "flatten.gif", "Move all " + controller.getController()
               .getApplication().getProfile().getLeafType()[0].toLowerCase() + "(s) in all sub-"
               + controller.getController().getApplication().getProfile().getPrimaryType()[0].toLowerCase() + "(s) up into the selected "
               + controller.getController().getApplication().getProfile().getPrimaryType()[0].toLowerCase() + "(s)"));

         getAction().registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD,
               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), view);
      }

      /**
       * Lets subclasses supply their own UiAction; no key stroke is registered on this path.
       */
      public FlattenAction(UiAction action) {
         super(action);
      }

      /**
       * Only a single selection or an empty one can enable the action. A single logical Cell adds
       * its collected nodes to the map, and a single non-logical Cell must have an item whose node
       * is a container; a single non-cell object leaves it disabled. With nothing selected the
       * display root is used when a hi-view exists. Two or more objects leave enabled false.
       * Finally an empty map disables the action, so a logical cell with no collectable nodes
       * cannot be flattened.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable()) {

            Map map = new HashMap();

            if (selection != null && selection.length > 0) {

               // only a single selection can be flattened
               if (selection.length == 1) {
                  for (int i = 0; i < selection.length; i++) {
                     // A non-cell object leaves enabled at false, since it is set to true only
                     // inside the else branch.
                     if (!(selection[i] instanceof Cell))
                        break;
                     else {
                        enabled = true;
                        Cell cell = (Cell) selection[i];
                        if (cell.isLogical()) {
                           com.miretra.foundation.restructuring.util.RestructuringUtil.collectNodes(cell,
                                 map);
                        } else {
                           if (cell.getItem() == null
                                 || cell.getItem().getNode() == null
                                 || !cell.getItem().getNode().isContainer()) {
                              enabled = false;
                              break;
                           } else
                              // build up set of cells to flatten
                              map.put(cell.getItem().getNode(), null);
                        }
                     }
                  }
               }
            } else {

               if (controller.getHiView() != null) {
                  enabled = true;
                  map.put(controller.getHiView().getDisplayRoot(), null);
               }
            }

            // Catches the logical-cell case where collectNodes added nothing to the map.
            if (enabled && map.size() == 0)
               enabled = false;

         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * The operation is built before any prompt so its element count can pick the warning. A
       * prompt is shown only when a prompt key exists, the count produces a warning, and the
       * "prompts" option for that key is true, which it is by default. Any answer other than 0,
       * the JOptionPane value for Yes, including closing the dialog, aborts and returns null. For
       * example, 4,999 elements never prompt in FlattenAction, while 5,000 do until the user ticks
       * the checkbox.
       */
      @Override
      protected LayeringEvent createEvent() {

         com.miretra.foundation.levelizing.undo.FlattenOperation operation = createOperation();
         boolean abort = false;

         if (getPromptKey() != null && getWarningMessage(operation.getElementCount()) != null) {

            Options options = controller.getController().getWindowManager()
                  .getPreferences().getOptions("prompts");
            if (options.getBoolean(getPromptKey(), true))
               abort = confirmWithUser(options, operation.getElementCount()) != 0;
         }

         if (abort)
            return null;
         else
            return operation;
      }

      /**
       * Hook for subclasses: DeepFlattenAction passes false as the last argument and
       * AutoStructureAction returns an AutoStructureOperation instead.
       */
      protected com.miretra.foundation.levelizing.undo.FlattenOperation createOperation() {
         return new com.miretra.foundation.levelizing.undo.FlattenOperation(
               restructuring, project.getStructureMap(), view.getSelection(), true);
      }

      /**
       * The option name under "prompts" that records whether to show the warning;
       * DeepFlattenAction does not override it, so the two flatten actions share one setting.
       */
      protected String getPromptKey() {
         return "prompt-before-flatten";
      }

      /**
       * Below 5,000 elements there is no warning, and createEvent then skips the prompt.
       */
      protected String getWarningMessage(int numElements) {
         if (numElements < 5000)
            return null;
         return "This could take a while so maybe grab a coffee.\n"
               + "Sure you want to continue?";
      }

      /**
       * Shows the warning with a checkbox and returns the raw showConfirmDialog result. The option
       * is written whatever the answer, so ticking the checkbox turns later prompts off even when
       * the user answers No.
       */
      private int confirmWithUser(Options options, int numElements) {

         if (!SwingUtilities.isEventDispatchThread())
            throw new RuntimeException("Opps, wrong thread");

         // Swing renders each element of an Object array message as its own row, so the checkbox
         // appears below the warning text.
         JCheckBox notAgain = new JCheckBox("Do not show this message again.");

         Object[] message = new Object[] {
               getWarningMessage(numElements),
               notAgain };

         int response = JOptionPane.showConfirmDialog(
               controller.getController().getWindowManager().getMainWindow(), message,
               "Continue...",
               JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

         options.setBoolean(getPromptKey(), !notAgain.isSelected());
         return response;
      }

   }

   /**
    * AutoStructureAction flattens the model and then recursively partitions
    * and levelizes it
    */
   public class AutoStructureAction extends FlattenAction {

      /**
       * Inherits FlattenAction's enablement and prompt flow with its own operation, prompt key and
       * warning text; bound to Alt+Shift+Z.
       */
      public AutoStructureAction() {
         super(actionFactory.createAction(
               com.miretra.foundation.restructuring.util.RestructuringLabels.AUTO_STRUCTURE,
               "101_magic.png",
               "Flatten model and then recursively partition and levelize."));

         getAction().registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), view);
      }

      /**
       * The return type requires AutoStructureOperation to be a FlattenOperation, which is what
       * lets createEvent read its element count.
       */
      @Override
      protected com.miretra.foundation.levelizing.undo.FlattenOperation createOperation() {
         return new com.miretra.foundation.levelizing.undo.AutoStructureOperation(restructuring, project.getStructureMap(),
               view.getSelection(), true);
      }

      /**
       * A separate key, so turning off this prompt leaves the flatten prompt untouched.
       */
      @Override
      protected String getPromptKey() {
         return "prompt-before-autostructure";
      }

      /**
       * Three bands: under 3,000 elements no warning and so no prompt, 3,000 to 5,999 the shorter
       * message, and 6,000 or more the longer one; for example 4,500 elements get the shorter
       * message.
       */
      @Override
      protected String getWarningMessage(int numElements) {

         if (numElements < 3000)
            return null;
         if (numElements < 6000) {
            return "Looks like your codebase is not too big but you're asking for some serious analysis.\n"
                  + "Go grab a coffee and when you come back we should be done.\n"
                  + "Sure you want to continue?";
         } else {
            return "Looks like you have a pretty chunky codebase on your hands so we suggest you take a \n"
                  + "leisurely lunch or kick us off before you head home for the evening.\n"
                  + "We will show you the results when you get back.\n"
                  + "Sure you want to continue?";
         }
      }
   }

   /**
    * DeepFlattenAction moves all deeply owned leaf items in the selection up
    * into the selection
    */
   private class DeepFlattenAction extends FlattenAction {

      /**
       * Same enablement and prompt as FlattenAction, including its prompt key; bound to
       * Alt+Shift+Comma.
       */
      public DeepFlattenAction() {
         super(actionFactory.createAction(controller.getController()
               .getApplication().getProfile().getDeepFlattenLabel().replace("Flattened t", "T"), "deep-flatten.png",
               "Move all leaf " + controller.getController().getApplication()
                     .getProfile().getPrimaryType()[0].toLowerCase()
                     + "(s) in all sub-"
                     + controller.getController().getApplication().getProfile().getPrimaryType()[0].toLowerCase()
                     + "(s) up into the selected "
                     + controller.getController().getApplication().getProfile().getPrimaryType()[0].toLowerCase()
                     + "(s)"));

         getAction().registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA,
               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), view);
      }

      /**
       * Differs from FlattenAction only in passing false as the operation's last argument.
       */
      @Override
      protected com.miretra.foundation.levelizing.undo.FlattenOperation createOperation() {
         return new com.miretra.foundation.levelizing.undo.FlattenOperation(
               restructuring, project.getStructureMap(), view.getSelection(), false);
      }

   }

   /**
    * DependencyAction adds a dependency between the two selected entities
    */
   private class DependencyAction extends LayeringActions.SelectionAction {

      /**
       * Written by updateEnabled and read by createEvent, so the operation uses whatever the
       * latest enablement check for the selection stored; index 0 ends up as the using entity and
       * index 1 as the used one.
       */
      final EntityNode[] endpoints = new EntityNode[] { null, null};

      final boolean reversed;

      /**
       * The UiAction is created with a null icon; its text is replaced on each enablement check.
       */
      public DependencyAction(boolean reversed) {
         this(actionFactory.createAction("Dependency", null),
               reversed);
      }

      public DependencyAction(UiAction icaAction,
            boolean reversed) {
         super(icaAction);
         this.reversed = reversed;
      }

      /**
       * Needs exactly two Cells whose nodes are entities, stored by selection index and swapped
       * when reversed is set. The source is then cleared when an edge to the target exists but is
       * not found in the source's dependencies, or when the source already depends on the target.
       * For example, with A and B selected in that order and reversed false, A already depending
       * on B clears endpoints[0], so the text becomes "Nothing to add" and the action is disabled.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         // Reset on each call so endpoints from an earlier selection never carry over to a new
         // one.
         endpoints[1] = endpoints[0] = null;

         if (controller.isCurrent() && restructuring.isEditable())
            if (selection != null && selection.length == 2) {
               for (int i = 0; i < selection.length; i++) {
                  if (selection[i] instanceof Cell) {
                     Cell cell = (Cell) selection[i];
                     if (cell.getItem() != null
                           && cell.getItem().getNode() != null) {
                        HiViewObject node = cell.getItem().getNode();
                        if (node.isEntity())
                           endpoints[i] = (EntityNode) node;
                     }
                  }
               }

               if (reversed) {
                  EntityNode temp = endpoints[0];
                  endpoints[0] = endpoints[1];
                  endpoints[1] = temp;
               }

               if (endpoints[0] != null && endpoints[1] != null) {

                  Edge edge = endpoints[0].getGraphNode().getEdgeTo(
                        endpoints[1].getGraphNode());
                  if (edge != null
                        && endpoints[0].getDependencies().find(edge) == null)
                     endpoints[0] = null;

                  if (endpoints[0] != null
                        && endpoints[0].isDependentOn(endpoints[1]) == true)
                     endpoints[0] = null;

               }

            }

         // The menu text names both entities, for example Dependency "A uses B", so the user sees
         // the direction before choosing it.
         if (endpoints[0] != null && endpoints[1] != null)
             getAction().setText("Dependency \""
                   + endpoints[0].getName(false) + " uses "
                   + endpoints[1].getName(false) + "\"");
         else
             getAction().setText("Nothing to add");

         setActionEnabled(view.getModel() != null && endpoints[0] != null
               && endpoints[1] != null);
      }

      /**
       * Uses the endpoints left by the last updateEnabled call rather than reading the selection
       * again.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.AddDependencyOperation(
               restructuring, project.getStructureMap(), endpoints[0],
               endpoints[1]);
      }

   }

   /**
    * ExpandAction allows the user to expand a cell in the hierarchy
    */
   private class ExpandAction extends LayeringActions.SelectionAction {

      /**
       * Starts with an empty label; updateEnabled sets the text and swaps between the two icons
       * loaded here from the profile's icon factory.
       */
      public ExpandAction() {
         super(actionFactory.createAction("", "expand.gif"));

         IconFactory iconfactory = controller.getController().getApplication()
               .getProfile().getIconFactory();
         expandIcon = iconfactory.getIconDef("expand.gif").getImageIcon();
         collapseIcon = iconfactory.getIconDef("collapse.gif").getImageIcon();
      }

      private final Icon expandIcon, collapseIcon;

      /**
       * Overridden by DoubleClickExpandAction, which is why the labels are methods and not
       * constants.
       */
      protected String getExpandLabel() {
         return "<html>Expand and auto-collapse <b>(Alt-Dbl-click)</b>";
      }

      protected String getCollapseLabel() {
         return "<html>Collapse all <b>(Alt-Dbl-click)</b>";
      }

      /**
       * The text and icon are reset to the expand form on every call, so they never keep a state
       * from an older selection.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {
         boolean enabled = false;
         getAction().setText(getExpandLabel());
         getAction().setIcon(expandIcon);

         if (controller.isCurrent() && restructuring.isEditable()) {
            // A single Cell shows collapse or expand according to its own state; it is enabled
            // when logical, or when its node has at least one child.
            if (selection != null && selection.length == 1) {
               if (selection[0] instanceof Cell) {
                  final Cell cell = (Cell) selection[0];
                  getAction().setText(
                        cell.isExpanded() ? getCollapseLabel() : getExpandLabel());
                  getAction().setIcon(
                        cell.isExpanded() ? collapseIcon : expandIcon);
                  if (!cell.isLogical()) {
                     HiViewObject node = cell.getItem().getNode();
                     if (node != null
                           && node.getChildCount() > 0)
                        enabled = true;
                  } else
                     enabled = true;
               }
            } else if (selection != null && selection.length > 1) {

               // Counts +1 for each expanded cell and -1 for each collapsed one, ignoring non-cell
               // objects, then shows collapse when the count is at least half the selection
               // length, using integer division. For example, three cells with two expanded give a
               // count of 1 against 3 / 2 = 1, so collapse is shown; four collapsed cells give -4
               // against 2, so expand is shown. Any multi-selection enables the action.
               int count = 0;
               for (LayeredObject layeredObject : selection) {
                  if (layeredObject instanceof Cell) {
                     if (((Cell) layeredObject).isExpanded())
                        count++;
                     else
                        count--;
                  }
               }

               boolean hint = count >= (selection.length / 2);
               getAction().setText(hint ? getCollapseLabel() : getExpandLabel());
               getAction().setIcon(hint ? collapseIcon : expandIcon);

               enabled = true;

            }
         }

         setActionEnabled(view.getModel() != null && enabled);

      }

      /**
       * Looks up the selection model for the first selected object, if it is a LayeredObject, and
       * hands everything to the listener with a final argument of false; DoubleClickExpandAction's
       * version differs only in passing true.
       */
      @Override
      public void perform(Action event) {
         final java.util.List selection = view.getSelection();

         LayeringSelectionModel selModel = null;

         if (selection != null && selection.size() > 0
               && selection.get(0) instanceof LayeredObject) {
            selModel = view.getSelectionModels()
                  .forObject((LayeredObject) selection.get(0));
         }

         listener.diagramItemDoubleClicked(view, selection,
               selModel, false);

      }

      /**
       * perform is overridden, so reaching this method means the base event path was used; it
       * throws to make that visible.
       */
      @Override
      protected LayeringEvent createEvent() {
         throw new IllegalStateException("should never be called here");
      }

   }

   /**
    * DoubleClickExpandAction expands a cell in the hierarchy without
    * auto-collapsing the others
    */
   private class DoubleClickExpandAction extends ExpandAction {

      /**
       * Keeps ExpandAction's icons, enablement and selection-model lookup; only the labels and the
       * flag passed to the listener differ.
       */
      private DoubleClickExpandAction() {
         super();

      }

      @Override
      protected String getExpandLabel() {
         return "<html>Expand   <b>(Dbl-click)</b>";
      }

      @Override
      protected String getCollapseLabel() {
         return "<html>Collapse   <b>(Dbl-click)</b>";
      }

      @Override
      public void perform(Action event) {
         final java.util.List selection = view.getSelection();

         LayeringSelectionModel selModel = null;

         if (selection != null && selection.size() > 0
               && selection.get(0) instanceof LayeredObject) {
            selModel = view.getSelectionModels()
                  .forObject((LayeredObject) selection.get(0));
         }

         listener.diagramItemDoubleClicked(view, selection,
               selModel, true);

      }

   }

   /**
    * UnwrapAction removes the selected items and moves their contents up to
    * the current scope
    */
   private class UnwrapAction extends FlattenAction {

      /**
       * Extends FlattenAction but replaces both updateEnabled and createEvent, so FlattenAction's
       * size warning is never shown; bound to Alt+Shift+Right.
       */
      public UnwrapAction() {
         super(actionFactory.createAction("Unwrap", "unwrap.gif",
               "Remove the selected item(s) and move contained item(s) up to this scope"));

         getAction().registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), view);
      }

      /**
       * Every selected object must be a non-logical Cell with an item and node that has at least
       * one child; a non-container node whose parent is a container is also rejected. The first
       * failure stops the loop with the action disabled, and enabled becomes true only after a
       * cell passes every check. For example, a selected leaf with no children disables the
       * action.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable()) {

            if (selection != null && selection.length > 0) {

               for (int i = 0; i < selection.length; i++) {
                  if (!(selection[i] instanceof Cell)) {
                     enabled = false;
                     break;
                  } else {

                     Cell cell = (Cell) selection[i];
                     if (cell.isLogical()) {
                        enabled = false;
                        break;
                     }

                     if (cell.getItem() == null
                           || cell.getItem().getNode() == null) {
                        enabled = false;
                        break;
                     } else if (!cell.getItem().getNode().isContainer()
                           && cell.getItem().getNode().getParent() != null
                           && cell.getItem().getNode().getParent().isContainer()) {
                        enabled = false;
                        break;
                     }

                     if (cell.getItem().getNode().getChildCount() == 0) {
                        enabled = false;
                        break;
                     }

                     enabled = true;
                  }

               }

            }

         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * A single BulkHideAction covers the whole selection.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new BulkHideAction(restructuring, project.getStructureMap(), view
               .getSelection());
      }

   }

   /**
    * WrapAction moves the selected items into a new parent at the same scope
    */
   private class WrapAction extends LayeringActions.SelectionAction {

      /**
       * Bound to Alt+Shift+Left.
       */
      public WrapAction() {
         super(actionFactory.createAction("Wrap", "wrap.gif",
               "Move the selected item(s) into a new parent at the same scope"));

         getAction().registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), view);
      }

      /**
       * Every selected object must be a Cell. Logical cells add their collected nodes to the map,
       * and non-logical cells must have an item and node, which is added. The action stays enabled
       * only when the map is not empty and every node in it has the same parent, compared by
       * identity. For example, nodes A and B under P plus C under Q disable it.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable()) {

            if (selection != null && selection.length > 0) {

               Map map = new HashMap();
               for (int i = 0; i < selection.length; i++) {
                  if (!(selection[i] instanceof Cell)) {
                     enabled = false;
                     break;
                  } else {

                     enabled = true;

                     Cell cell = (Cell) selection[i];
                     if (cell.isLogical()) {
                        com.miretra.foundation.restructuring.util.RestructuringUtil.collectNodes(
                              cell, map);
                     } else {

                        if (cell.getItem() == null
                              || cell.getItem().getNode() == null) {
                           enabled = false;
                           break;
                        } else {
                           map.put(cell.getItem().getNode(), null);
                        }
                     }
                  }
               }

               // all items must share the same parent
               if (enabled) {
                  if (map.size() == 0)
                     enabled = false;
                  else {
                     HiViewObject enclosing = null;
                     Iterator iter = map.keySet().iterator();
                     while (enabled && iter.hasNext()) {
                        HiViewObject test = (HiViewObject) iter
                              .next();
                        if (enclosing == null) {
                           enclosing = test.getParent();
                        } else if (enclosing != test.getParent()) {
                           enabled = false;
                        }
                     }
                  }
               }
            }
         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      @Override
      protected LayeringEvent createEvent() {
         // Passing null as the predefined name makes WrapOperation ask the user for one when it
         // resolves its name.
         return new WrapOperation(restructuring, project.getStructureMap(), null, view
               .getSelection());
      }

      private class WrapOperation extends com.miretra.foundation.levelizing.undo.CreateParentOperation {

         public WrapOperation(RestructuringSession restructuring,
               LevelizedStructureMap map, String gNamePredefined, List<Cell> items) {
            super(restructuring, map, gNamePredefined, items);
         }

         /**
          * A predefined name is returned as it is. Otherwise the prompt runs on the event dispatch
          * thread through invokeAndWait, which blocks this thread until the user has answered; a
          * cancel leaves name null and returns null, and any exception from the wait also returns
          * null. Since invokeAndWait throws an Error when called from the event dispatch thread
          * itself, this path has to be called from another thread.
          */
         @Override
         public String resolveName() {

            String s = getPredefinedName();
            if (s == null) {
               try {

                  // the name prompt must run on the event dispatch thread
                  Runnable r = new Runnable() {

                     @Override
                     public void run() {
                        promptWrapName();
                     }
                  };

                  SwingUtilities.invokeAndWait(r);

                  if (name == null) {
                     return null;
                  } else {
                     return super.resolveName();
                  }
               }
               catch (Exception ex) {
                  return null;
               }
            } else
               return s;
         }

         /**
          * Loops until the user cancels, which leaves name null, or enters a name that
          * NameValidator accepts with the session's separator and that
          * RestructuringUtil.nameExists does not find among the items under the parent; each
          * rejection shows its own error dialog and asks again. It assigns name as it goes, which
          * resolveName reads instead of the return value.
          */
         private String promptWrapName() {

            if (!SwingUtilities.isEventDispatchThread())
               throw new RuntimeException("Opps, wrong thread");

            while (true) {
               name = JOptionPane.showInputDialog(controller
                     .getController().getWindowManager().getMainWindow(),
                     "Name", "Wrap to", JOptionPane.INFORMATION_MESSAGE);
               if (name == null) {
                  break;
               } else if (!com.miretra.foundation.layering.NameValidator.isValidName(name, session.getContext().spec
                     .getSeparator())) {
                  JOptionPane.showMessageDialog(controller.getController()
                        .getWindowManager().getMainWindow(), com.miretra.foundation.layering.NameValidator
                        .getInvalidNameMessage(session.getContext().spec.getSeparator()),
                        "Wrap", JOptionPane.ERROR_MESSAGE);
                  continue;
               } else if (RestructuringUtil.nameExists(parent, name,
                     "folder", items)) {
                  JOptionPane.showMessageDialog(controller.getController()
                        .getWindowManager().getMainWindow(), "Name already exists in parent.",
                        "Wrap", JOptionPane.ERROR_MESSAGE);
                  continue;
               }

               break;
            }

            return name;

         }
      }

   }

   /**
    * RealizeAction converts the selected logical cells into new physical
    * items.
    */
   private class RealizeAction extends LayeringActions.SelectionAction {

      /**
       * Label and tooltip come from actionFactory; no key stroke is bound.
       */
      public RealizeAction() {
         super(actionFactory.createAction("Realize", "realize-partitions.gif",
               "Convert the selected logical groups into new physical items"));
      }

      /**
       * Enabled only when the selection is non-empty and every object in it is a logical Cell; a
       * single physical cell or non-cell object disables the action.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable()) {

            if (selection != null && selection.length > 0) {

               enabled = true;

               for (int i = 0; i < selection.length; i++) {
                  if (!(selection[i] instanceof Cell)) {
                     enabled = false;
                     break;
                  } else {
                     Cell cell = (Cell) selection[i];
                     if (!cell.isLogical()) {
                        enabled = false;
                        break;
                     }
                  }
               }

            }

         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.RealizeOperation(
               restructuring, project.getStructureMap(), view.getSelection());
      }

   }

   /**
    * PasteAction inserts a set of cut cells
    */
   private class PasteAction extends LayeringActions.SelectionAction {

      public PasteAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * The history's action list decides whether anything can be pasted; then the target may be
       * nothing or exactly one Cell, and two or more selected objects disable the action. This
       * check reads view.getSelection() rather than the selection argument.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable()) {
            enabled = restructuring.getHistory().getActionList()
                  .canPaste();
         }

         // paste only into nothing or into a single cell
         if (enabled) {

            if (view.getSelection() != null
                  && view.getSelection().size() == 1) {
               if (!(view.getSelection().get(0) instanceof Cell))
                  enabled = false;
            } else if (view.getSelection() != null
                  && view.getSelection().size() > 1)
               enabled = false;

         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * A single selected object is cast to Cell and used as the paste target, relying on
       * updateEnabled having checked its type; otherwise a null target is passed.
       */
      @Override
      protected LayeringEvent createEvent() {

         if (view.getSelection() != null
               && view.getSelection().size() == 1)
            return new com.miretra.foundation.levelizing.undo.PasteOperation(
                  restructuring, project.getStructureMap(), (Cell) view
                        .getSelection().get(0));
         else
            return new com.miretra.foundation.levelizing.undo.PasteOperation(
                  restructuring, project.getStructureMap(), null);
      }

   }

   /**
    * UndoAction removes the last editing operation
    */
   private class UndoAction extends LayeringActions.SelectionAction {

      public UndoAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Mirrors the history's canUndo, gated by a current controller and an editable session.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable())
            enabled = restructuring.getHistory().getActionList()
                  .canUndo();

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Builds the undo operation from the session and the structure map; it carries no selection.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.UndoOperation(
               restructuring, project.getStructureMap());
      }

   }

   /**
    * RedoAction redoes the last undo operation
    */
   private class RedoAction extends LayeringActions.SelectionAction {

      public RedoAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Mirrors the history's canRedo under the same gate as UndoAction.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable())
            enabled = restructuring.getHistory().getActionList()
                  .canRedo();

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Like UndoAction, the operation is independent of the selection.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.RedoOperation(
               restructuring, project.getStructureMap());
      }

   }

   /**
    * FilterToPreviousAction undoes the last filter operation
    */
   private class FilterToPreviousAction extends LayeringActions.SelectionAction {

      public FilterToPreviousAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Mirrors the history's canFilterToPrevious.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable())
            enabled = restructuring.getHistory().getActionList()
                  .canFilterToPrevious();

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * UndoFilterAction is given false as its last argument.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new UndoFilterAction(restructuring, project.getStructureMap(),
               false);
      }

   }

   /**
    * FilterToNextAction redoes the last filter operation
    */
   private class FilterToNextAction extends LayeringActions.SelectionAction {

      public FilterToNextAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Mirrors the history's canFilterToNext.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable())
            enabled = restructuring.getHistory().getActionList()
                  .canFilterToNext();

         setActionEnabled(view.getModel() != null && enabled);
      }

      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.RedoFilterAction(
               restructuring, project.getStructureMap());
      }

   }

   /**
    * UnfilterContentsAction removes filters inside selected item
    */
   private class UnfilterContentsAction extends LayeringActions.SelectionAction {

      public UnfilterContentsAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Needs exactly one selected object. A Cell with an item and node is enabled when that node
       * has filtered contents; any other single object falls back to the display root's filtered
       * contents, provided a hi-view exists.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable()
               && selection != null && selection.length == 1) {
            if (selection[0] instanceof Cell
                  && ((Cell) selection[0]).getItem() != null
                  && ((Cell) selection[0]).getItem().getNode() != null) {
               enabled = ((Cell) selection[0]).getItem().getNode().hasFilteredContents();
            } else if (controller.getHiView() != null) {
               enabled = controller.getHiView().getDisplayRoot()
                     .hasFilteredContents();
            }
         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Returns null unless the selection is exactly one Cell with an item and node, so the
       * display-root case that can enable the action builds no operation here.
       */
      @Override
      protected LayeringEvent createEvent() {

         final java.util.List selection = view.getSelection();
         if (selection == null || selection.size() != 1
               || !(selection.get(0) instanceof Cell)
               || ((Cell) selection.get(0)).getItem() == null
               || ((Cell) selection.get(0)).getItem()
                     .getNode() == null)
            return null;
         else
            return new UnhideAction(restructuring, project.getStructureMap(),
                  ((Cell) selection.get(0)).getItem().getNode());

      }

   }

   /**
    * UnfilterAllAction removes filters on all items
    */
   private class UnfilterAllAction extends LayeringActions.SelectionAction {

      public UnfilterAllAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Checks the hi-view's root field rather than its display root, so filtered content anywhere
       * in the tree enables it.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && controller.getHiView() != null
               && restructuring.isEditable())
            enabled = controller.getHiView().root.hasFilteredContents();

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Unhides from the same root that updateEnabled checked.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new UnhideAction(restructuring, project.getStructureMap(), controller
               .getHiView().root);
      }

   }

   /**
    * ExtractAction extracts the selected item
    */
   private class ExtractAction extends LayeringActions.SelectionAction {

      /**
       * Label and icon come from actionFactory; no key stroke is bound.
       */
      public ExtractAction() {
         super(actionFactory.createAction("Extract", "tree.gif"));
      }

      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable())
            enabled = findSingleItem(selection) != null;

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * Returns the node of a single selected Cell only when it is restructurable, not a
       * container, and has a parent that is not the root; any other selection, or a node failing
       * one of these checks, gives null. For example, a leaf directly under the root gives null.
       */
      private HiViewObject findSingleItem(LayeredObject[] selection) {
         HiViewObject node = null;
         if (selection != null && selection.length == 1
               && selection[0] instanceof Cell
               && ((Cell) selection[0]).getItem() != null
               && ((Cell) selection[0]).getItem().getNode() != null) {
            node = ((Cell) selection[0]).getItem().getNode();
            if (!node.isRestructurable() || node.isContainer()
                  || node.getParent() == null
                  || node.getParent().isRoot())
               return null;
         }

         return node;
      }

      /**
       * Wraps the first selected object in a one-element array so findSingleItem can be reused;
       * the cast relies on updateEnabled having accepted a single Cell.
       */
      @Override
      protected LayeringEvent createEvent() {
         final LayeredObject[] selection = new Cell[] { (Cell) view
               .getSelection().get(0) };
         HiViewObject node = findSingleItem(selection);
         return new com.miretra.foundation.levelizing.undo.ExtractOperation(
               restructuring, project.getStructureMap(), node);
      }

   }

   /**
    * PrefixParentAction applies the parent prefix to the selected items
    */
   private class PrefixParentAction extends LayeringActions.SelectionAction {

      /**
       * Label from actionFactory, with no icon argument.
       */
      public PrefixParentAction() {
         this(actionFactory.createAction("Prefix parent"));
      }

      public PrefixParentAction(UiAction icaAction) {
         super(icaAction);
      }

      /**
       * Enabled when at least one selected non-logical Cell has a node whose parent exists and is
       * not the root; non-cell objects and logical cells are skipped rather than disabling the
       * action, and the first match ends the loop.
       */
      @Override
      protected void updateEnabled(LayeredObject[] selection) {

         boolean enabled = false;

         if (controller.isCurrent() && restructuring.isEditable()) {

            if (selection != null && selection.length > 0) {
               for (int i = 0; i < selection.length; i++) {
                  if (!(selection[i] instanceof Cell)) {
                     continue;
                  } else {
                     Cell cell = (Cell) selection[i];
                     if (cell.isLogical())
                        continue;

                     HiViewObject n = cell.getItem().getNode();
                     if (n != null && n.getParent() != null
                           && !n.getParent().isRoot()) {
                        enabled = true;
                        break;
                     }
                  }

               }

            }

         }

         setActionEnabled(view.getModel() != null && enabled);
      }

      /**
       * The operation receives the whole selection, including any objects the enablement check
       * skipped.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.PrefixParentOperation(
               restructuring, project.getStructureMap(), view
                     .getSelection());
      }

   }

   /**
    * PrefixPathAction applies the full path prefix to the selected items
    */
   private class PrefixPathAction extends PrefixParentAction {

      /**
       * Inherits PrefixParentAction's enablement, so it is offered only when some selected node
       * has a parent other than the root.
       */
      public PrefixPathAction() {
         super(actionFactory.createAction("Prefix path"));
      }

      /**
       * Same inputs as PrefixParentAction, with a PrefixPathOperation built instead.
       */
      @Override
      protected LayeringEvent createEvent() {
         return new com.miretra.foundation.levelizing.undo.PrefixPathOperation(
               restructuring, project.getStructureMap(), view
                     .getSelection());
      }

   }

}
