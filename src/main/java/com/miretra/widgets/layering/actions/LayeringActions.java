package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.ops.CollapseOp;
import com.miretra.foundation.layering.ops.DeleteCellsOp;
import com.miretra.foundation.layering.ops.DeleteContentsOp;
import com.miretra.foundation.layering.ops.DeleteOp;
import com.miretra.foundation.layering.ops.DeleteOverrideOp;
import com.miretra.foundation.layering.ops.DeriveOp;
import com.miretra.foundation.layering.ops.ExcludeOp;
import com.miretra.foundation.layering.ops.FlushOp;
import com.miretra.foundation.layering.ops.MergeToParentOp;
import com.miretra.foundation.layering.ops.MergeToPatternOp;
import com.miretra.foundation.layering.ops.ModelLookupOp;
import com.miretra.foundation.layering.ops.PathList;
import com.miretra.foundation.layering.ops.RedoOp;
import com.miretra.foundation.layering.ops.RenameOp;
import com.miretra.foundation.layering.ops.UnwrapOp;
import com.miretra.foundation.layering.ops.UpdateFlagOp;
import com.miretra.foundation.layering.ops.WrapOp;

import edu.umd.cs.piccolo.util.PAffineTransform;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Title: Actions for Layering View
 * Description: This class is created to unify the mapping of all actions Diagram specific such as modifying a layering model e.g. delete,
 * undo, collapse, etc. or setting the settings such as Compress Horizontal, Expand Collapse Buttons, etc.
 *
 */

public class LayeringActions extends LayeringAction
{

	/**
	 * Constructor for the LayeringActions object
	 *
	 * @param panel            Parent panel
	 * @param baseNodePlacer   Base node placer
	 * @param uiContext        UI context
	 */
	public LayeringActions(LayeringView panel, NodePlacer baseNodePlacer,
						   com.miretra.widgets.actions.UiContext uiContext)
	{
		// The actions are non-static inner classes bound to this instance, so they can only be
		// created once super() has run. Each final field below must be assigned exactly once in
		// this constructor.
		super(panel, baseNodePlacer, uiContext);

		// overall edits
		deleteOverride = new DeleteOverrideAction();
		deleteSelected = new DeleteAction();
		deleteContents = new DeleteContentsAction();

		// cell edits
		appendCell = new AppendCellAction();
		createOverride = new CreateOverrideAction();
		excludeFromDiagram = new ExcludeFromDiagramAction();
		mergeToParent = new MergeToParentPatternAction();
		deriveOverride = new DeriveOverrideAction();
		undo = new UndoAction();
		redo = new RedoAction();
		wrap = new WrapAction();
		unwrap = new UnwrapAction();

		showOverrides = new ShowOverridesAction();
		showViolations = new ShowViolationsAction();
		grayOutUnassociated = new GrayOutUnassociatedAction();
		showNames = new ShowNamesAction();
		showPatterns = new ShowPatternsAction();

		showIcons = new ShowIconsAction();
		showAllDependencies = new ShowAllDependenciesAction();
		hideAllDependencies = new HideAllDependenciesAction();
		showDependenciesOnSelected = new ShowDependenciesOnSelectedAction();
		showDependenciesOnMouseover = new ShowDependenciesOnMouseoverAction();
		mergeToPattern = new MergeToPatternAction();
		expand = new ExpandAction();
		collapse = new CollapseAction();
		collapseAll = new CollapseAllAction();
		showExpandCollapseButtons = new ShowExpandCollapseButtonsAction();
		resetCellColors = new ResetCellColorsAction();
		compressHorizontal = new CompressHorizontalAction();
		compressVertical = new CompressVerticalAction();
	}

	/**
	 * Initialized at declaration, so this field and rename are built right after super() returns
	 * and before the constructor body runs. Like every action field here, they are still null
	 * while the LayeringAction constructor runs.
	 */
	final public DiagramAction deleteCells = new DeleteCellsAction();
	final public DiagramAction deleteOverride;
	final public DiagramAction deleteSelected;
	final public DiagramAction deleteContents;
	final public DiagramAction appendCell;
	final public DiagramAction createOverride;
	final public DiagramAction excludeFromDiagram;
	final public DiagramAction mergeToParent;
	final public DiagramAction deriveOverride;
	final public DiagramAction undo;
	final public DiagramAction redo;
	final public DiagramAction wrap;
	final public DiagramAction unwrap;
	final public DiagramAction showOverrides;
	final public DiagramAction showViolations;
	final public DiagramAction grayOutUnassociated;
	final public DiagramAction showNames;
	final public DiagramAction showPatterns;
	final public DiagramAction showIcons;
	final public DiagramAction showAllDependencies;
	final public DiagramAction showDependenciesOnSelected;
	final public DiagramAction showDependenciesOnMouseover;
	final public DiagramAction mergeToPattern;
	final public DiagramAction expand;
	final public DiagramAction collapse;
	final public DiagramAction collapseAll;
	final public DiagramAction showExpandCollapseButtons;
	final public DiagramAction resetCellColors;
	final public DiagramAction compressHorizontal;
	final public DiagramAction hideAllDependencies;
	final public DiagramAction compressVertical;
	public final DiagramAction rename = new RenameCellAction();

	public class ResetCellColorsAction extends CellAction
	{
		/**
		 * Constructor for the ResetCellColorsAction object
		 */
		public ResetCellColorsAction()
		{
			super(bundle.text("Reset cell colors"));
		}

		/**
		 * Sets the enabled attribute of the ResetCellColorsAction object
		 */
		@Override
		protected void updateEnabled(LayeringElement target[])
		{
			// valid if any are cells
			boolean valid = false;

			// One Cell anywhere in the selection is enough. A null selection or a missing model
			// disables the action.
			for (int t = 0; target != null && t < target.length; t++)
				if (target[t] instanceof com.miretra.foundation.layering.Cell)
				{
					valid = true;
					break;
				}

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * cell edit op that we perform on the selected cells
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new com.miretra.foundation.layering.ops.ResetColorsOp(panel.getSelection());
		}
	}

	public class CollapseAllAction extends CellAction
	{
		/**
		 * Constructor for the CollapseAllAction object
		 */
		public CollapseAllAction()
		{
			super(bundle.text("Collapse all", "collapseall1.gif"));
		}

		/**
		 * cell edit op that we perform on the selected cells, or on all cells if nothing is selected
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			List list = panel.getSelection();

			// A null or empty selection collapses every cell in the model. getModel() is not
			// checked on this path, so a model must be loaded.
			if (list != null && list.size() > 0)
				return new CollapseOp(list);
			else
				return new CollapseOp(panel.getModel().getCells());
		}
	}

	public class CollapseAction extends CellAction
	{
		/**
		 * Constructor for the CollapseAction object
		 */
		public CollapseAction()
		{
			super(bundle.text("Collapse", "collapse.gif"));
		}

		/**
		 * Sets the enabled attribute of the CollapseAction object
		 */
		@Override
		protected void updateEnabled(LayeringElement target[])
		{
			// valid if any cell can be collapsed
			boolean valid = false;

			for (int t = 0; target != null && t < target.length; t++)
				if (target[t] instanceof com.miretra.foundation.layering.Cell && !valid) {
					Object f = PathList.of((Cell) target[t], null);
					valid = f.equals(PathList.COLLAPSE);
					if (valid) break;
				}

			setEnabled(valid);
		}

		/**
		 * cell edit op that we perform on the selected cells
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new CollapseOp(panel.getSelection());
		}
	}

	public class ExpandAction extends CellAction
	{
		/**
		 * Constructor for the ExpandAction object
		 */
		public ExpandAction()
		{
			super(bundle.text("Expand", "expand.gif"));
		}

		/**
		 * Sets the enabled attribute of the ExpandAction object
		 */
		@Override
		protected void updateEnabled(LayeringElement target[])
		{
			// valid if any cell can be expanded
			boolean valid = false;

			for (int t = 0; target != null && t < target.length; t++)
				if (target[t] instanceof com.miretra.foundation.layering.Cell && !valid) {
					Object f = PathList.of((Cell) target[t], null);
					valid = f.equals(PathList.EXPAND);
					if (valid) break;
				}

			setEnabled(valid);
		}

		/**
		 * cell edit op that we perform on the selected cells
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new UpdateFlagOp(panel.getSelection());
		}
	}

	public class UnwrapAction extends DiagramAction
	{
		/**
		 * Constructor for the UnwrapAction object
		 */
		public UnwrapAction()
		{
			super(bundle.text("Unwrap selected", "unwrap.gif"));
		}

		/**
		 * Sets the enabled attribute of the UnwrapAction object
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			if (target != null && target.length > 0)
				valid = true;

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{

			UnwrapOp op = null;

			try
			{
				// Construction may throw for an unsuitable selection. In that case the message is
				// shown, op stays null and nothing is executed.
				op = new UnwrapOp(panel.getSelection());
			}
			catch (Exception e)
			{
				// show this to the user
				JOptionPane.showMessageDialog(panel, e.getMessage(), "Unwrap ...",
						JOptionPane.INFORMATION_MESSAGE);
			}

			// execute if return is valid
			if (op != null)
			{
				// An op that constructs but reports an error is shown to the user and is never
				// passed to the command stack.
				String error = op.getError();
				if (error == null)
				{
					// Only an error-free op goes through the model's commands. Enablement already
					// required a model, so getModel() is not checked again here.
					panel.getModel().getCommands().execute(op);
				}
				else
					JOptionPane.showMessageDialog(panel, error, "Unwrap ...", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public class WrapAction extends DiagramAction
	{
		/**
		 * Constructor for the WrapAction object
		 */
		public WrapAction()
		{
			super(bundle.text("Wrap selected", "wrap.gif"));
		}

		/**
		 * Sets the enabled attribute of the WrapAction object
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			if (target != null && target.length > 0)
				valid = true;

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{

			WrapOp op = null;

			try
			{
				// This uses the same two-stage check as UnwrapAction: a thrown exception leaves op
				// null, and a non-null getError() blocks execution. Both cases are reported in a
				// dialog.
				op = new WrapOp(panel.getSelection());
			}
			catch (Exception e)
			{
				// show this to the user
				JOptionPane.showMessageDialog(panel, e.getMessage(), "Wrap ...",
						JOptionPane.INFORMATION_MESSAGE);
			}

			// execute if return is valid
			if (op != null)
			{
				String error = op.getError();

				if (error == null)
				{
					panel.getModel().getCommands().execute(op);
				}
				else
					JOptionPane.showMessageDialog(panel, error, "Wrap ...", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public class CreateOverrideAction extends DiagramAction
	{
		/**
		 * Constructor for the CreateOverrideAction object
		 */
		public CreateOverrideAction()
		{
			super(bundle.text("Create override", "override-add.gif"));
		}

		/**
		 * Sets the enabled attribute of the CreateOverrideAction object
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			// The selection plays no part here; only the current mode decides.
			if (panel.getModeSettings().getMode() instanceof PatternMode)
				valid = true;

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			// This builds no edit. It only switches the mode settings into the creating-override
			// state, and it does nothing outside PatternMode.
			if (panel.getModeSettings().getMode() instanceof PatternMode)
				panel.getModeSettings().setCreatingOverride(true);
		}
	}

	/**
	 * class to merge the contents of the selected cells to their pattern
	 */
	public class MergeToPatternAction extends ExcludeFromDiagramAction
	{
		/**
		 * Constructor for the MergeToPatternAction object
		 */
		public MergeToPatternAction()
		{
			super(bundle.text("Merge contents to pattern"));
		}

		/**
		 * almost the same as exclude from diagram, except that only cells that have contents
		 * and are not excluded are permitted.
		 */
		@Override
		protected boolean canApply(LayeringElement target[])
		{
			// This replaces the inherited rule instead of extending it. Cells with contents are
			// required here, whereas exclude rejects them. A null or empty selection is invalid.
			boolean valid = false;

			if (target != null && target.length > 0)
			{
				valid = true;

				// if any are dependencies, then it is not valid
				for (int i = 0; i < target.length; i++)
				{
					if (target[i] instanceof com.miretra.foundation.layering.runtime.RuntimeDependency)
					{
						valid = false;
						break;
					}
					else if (target[i] instanceof com.miretra.foundation.layering.Cell)
					{
						// valid only if not excluded and has contents
						com.miretra.foundation.layering.Cell cell = (com.miretra.foundation.layering.Cell) target[i];
						// Every Cell is tested, not just RuntimeCell, and one excluded or empty
						// cell disables the action. Elements that are neither dependencies nor
						// cells do not affect the result.
						if (cell.isExcluded() || !cell.hasContents())
						{
							valid = false;
							break;
						}
					}
				}
			}

			return valid;
		}

		@Override
		protected LayeringEdit createEdit()
		{
			return new MergeToPatternOp(panel.getSelection());
		}
	}

	/**
	 * class to merge the selected cells to their parent pattern
	 */
	public class MergeToParentPatternAction extends ExcludeFromDiagramAction
	{
		/**
		 * Constructor for the MergeToParentPatternAction object
		 */
		public MergeToParentPatternAction()
		{
			super(bundle.text("Merge to parent pattern"));
		}

		/**
		 * the same as exclude from diagram, except that top level cells are not permitted.
		 */
		@Override
		protected boolean canApply(LayeringElement target[])
		{
			boolean valid = super.canApply(target);

			if (valid)
			{
				// now check that none of the selected cells is top level
				for (int i = 0; i < target.length; i++)
				{
					// A RuntimeCell with no parent is top level. One such cell in the selection
					// disables the whole action.
					if ((target[i] instanceof com.miretra.foundation.layering.runtime.RuntimeCell) &&
							(((com.miretra.foundation.layering.runtime.RuntimeCell) target[i]).getParent() == null)
							)
					{
						valid = false;
						break;
					}
				}
			}

			return valid;
		}

		@Override
		protected LayeringEdit createEdit()
		{
			return new MergeToParentOp(panel.getSelection());
		}
	}

	/**
	 * class to exclude cells, patterns from model
	 */
	public class ExcludeFromDiagramAction extends CellAction
	{

		/**
		 * Constructor for the ExcludeFromDiagramAction object
		 */
		public ExcludeFromDiagramAction()
		{
			this(bundle.text("Exclude from diagram"));
		}

		/**
		 * Constructor for the ExcludeFromDiagramAction object
		 */
		public ExcludeFromDiagramAction(com.miretra.widgets.actions.ActionText actionText)
		{
			super(actionText);
		}

		/**
		 * returns true if the selection can be applied to this op, false otherwise
		 */
		protected boolean canApply(LayeringElement target[])
		{
			// Subclasses override this and inherit updateEnabled. Changing this rule also changes
			// what MergeToParentPatternAction accepts, because that class starts from it.
			boolean valid = false;

			if (target != null && target.length > 0)
			{
				valid = true;

				// if any are dependencies, cells with contents or excluded cells, then it is not valid
				for (int i = 0; i < target.length; i++)
				{
					// Checks run in this order: any dependency, then any RuntimeCell with
					// contents, then any excluded Cell. The first hit rejects the whole selection,
					// so only empty, non-excluded cells pass.
					if (target[i] instanceof com.miretra.foundation.layering.runtime.RuntimeDependency)
					{
						valid = false;
						break;
					}
					else if (target[i] instanceof com.miretra.foundation.layering.runtime.RuntimeCell &&
							((com.miretra.foundation.layering.runtime.RuntimeCell) target[i]).hasContents())
					{
						valid = false;
						break;
					}
					else if (target[i] instanceof com.miretra.foundation.layering.Cell &&
							((com.miretra.foundation.layering.Cell) target[i]).isExcluded())
					{
						valid = false;
						break;
					}
				}
			}

			return valid;
		}

		/**
		 * Enable only if there is a model and the selection can be applied
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			setEnabled(panel.getModel() != null && canApply(target));
		}

		/**
		 * creates the exclude op for the selected elements
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new ExcludeOp(panel.getSelection());
		}
	}

	/**
	 * class to append a cell
	 */
	public class AppendCellAction extends CellAction
	{
		/**
		 * Constructor for the AppendCellAction object
		 */
		public AppendCellAction()
		{
			super(bundle.text("Append cell", "cell-new.gif"));
		}

		/**
		 * edit op that appends a cell to the model
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new ModelLookupOp(panel.getModel());
		}

		/**
		 * the button enabled state
		 */
		@Override
		protected void updateEnabled(LayeringElement target[])
		{
			// The selection is ignored; only a missing or read-only model disables appending.
			setEnabled(panel.getModel() != null && !panel.getModel().isReadOnly());
		}
	}

	/**
	 * Perform delete contents on the selected list
	 */
	public class DeleteContentsAction extends CellAction
	{
		/**
		 * Constructor for the DeleteContentsAction object
		 */
		public DeleteContentsAction()
		{
			super(bundle.text("Delete contents", "delete.gif"));
		}

		/**
		 * enabled if the selection holds no dependencies and no cells without contents
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			if (target != null && target.length > 0)
			{
				// assume valid unless we find something
				valid = true;

				// Every RuntimeCell must have contents, and no dependency may be present. Other
				// element kinds pass, and a null or empty selection disables the action.
				for (int t = 0; t < target.length; t++)
				{
					if (target[t] instanceof com.miretra.foundation.layering.runtime.RuntimeDependency)
					{
						valid = false;
						break;
					}
					else if (target[t] instanceof com.miretra.foundation.layering.runtime.RuntimeCell)
					{
						com.miretra.foundation.layering.runtime.RuntimeCell cell = (com.miretra.foundation.layering.runtime.RuntimeCell) target[t];
						if (!cell.hasContents())
						{
							valid = false;
							break;
						}
					}
				}
			}

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * deletes the contents of the selected elements
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new DeleteContentsOp(panel.getSelection());
		}
	}

	/**
	 * Derive overrides from the selected list
	 */
	public class DeriveOverrideAction extends CellAction
	{
		/**
		 * Constructor for the DeriveOverrideAction object
		 */
		public DeriveOverrideAction()
		{
			super(bundle.text("Derive override", "override-add.gif"));
		}

		/**
		 * enabled if the selection contains a derived dependency
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			// There is no break, so the loop runs to the end, but one derived dependency is enough
			// to enable the action.
			for (int t = 0; target != null && t < target.length; t++)
				if (target[t] instanceof com.miretra.foundation.layering.runtime.RuntimeDependency &&
						((com.miretra.foundation.layering.runtime.RuntimeDependency) target[t]).isDerived())
					valid = true;

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * derives overrides from the selected elements
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new DeriveOp(panel.getSelection());
		}
	}

	/**
	 * Perform delete of overrides on the selected list
	 */
	public class DeleteOverrideAction extends DeleteAction
	{
		/**
		 * Constructor for the DeleteOverrideAction object
		 */
		public DeleteOverrideAction()
		{
			// This class extends DeleteAction only to reuse the text constructor; both
			// updateEnabled and createEdit are replaced.
			super(bundle.text("Delete override(s)", "override-delete.gif"));
		}

		/**
		 * enabled if the selection contains a dependency that is not derived
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			// At least one non-derived dependency enables the action. Derived dependencies and
			// cells in the same selection do not disable it, unlike in DeleteAction.
			for (int t = 0; target != null && t < target.length; t++)
				if (target[t] instanceof com.miretra.foundation.layering.runtime.RuntimeDependency &&
						!((com.miretra.foundation.layering.runtime.RuntimeDependency) target[t]).isDerived())
				{
					valid = true;
					break;
				}

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * deletes the selected overrides
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new DeleteOverrideOp(panel.getSelection());
		}
	}

	public class RenameCellAction extends CellAction
	{
		public RenameCellAction()
		{
			super(bundle.text("Rename Cell", "rename.gif"));
			// Of all the actions here, only this one sets a keyboard mnemonic.
			super.getValues().putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
		}

		/**
		 * enabled only when a single cell is selected
		 */
		@Override
		public void updateEnabled(LayeringElement[] target)
		{
			// valid only when a single cell is selected
			boolean valid = false;
			// The selection must hold exactly one element, and it must be a RuntimeCell.
			// createEdit relies on this when it casts the first selected element and looks up its
			// view in panel.cellViews.
			if (target != null && target.length == 1 &&
					(target[0] instanceof com.miretra.foundation.layering.runtime.RuntimeCell))
			{
				valid = true;
			}

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * creates the rename op placed at the selected cell
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			// get the selected cell
			com.miretra.foundation.layering.runtime.RuntimeCell cell = (com.miretra.foundation.layering.runtime.RuntimeCell) panel.getSelection().get(0);

			// get the view and view bounds
			AbstractNodePlacer view = panel.cellViews.get(cell);

			// camera transform of the panel
			PAffineTransform transform = panel.getCamera().getViewTransform();

			// get view bounds in abs position
			Rectangle boundsInPanelPixels = new Rectangle(view.getBounds().getBounds());
			// Only the camera's translation is added, which turns node bounds into canvas pixels.
			// Example: a cell at (40, 10) with a camera pan of (100, -20) ends up at (140, -10).
			boundsInPanelPixels.translate((int) transform.getTranslateX(), (int) transform.getTranslateY());

			// screen location of the top left corner of the cell
			Point cellLocationOnScreen = new Point(boundsInPanelPixels.x, boundsInPanelPixels.y);
			// Converts the point in place from canvas coordinates to screen coordinates. The
			// rename op then receives both the on-screen corner and the canvas-relative bounds.
			SwingUtilities.convertPointToScreen(cellLocationOnScreen, panel.getCanvas());

			return new RenameOp(panel.getCanvas(), panel.getModel(), cell, cellLocationOnScreen,
					boundsInPanelPixels, panel.getOptions().getNameStyle(), panel);
		}
	}

	/**
	 * Perform delete of cells on the selected list
	 */
	public class DeleteCellsAction extends DeleteAction
	{
		/**
		 * Constructor for the DeleteCellsAction object
		 */
		public DeleteCellsAction()
		{
			super(bundle.text("Delete cell(s)", "cell-delete.gif"));
		}

		/**
		 * enabled if the selection contains a cell
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			// Any RuntimeCell enables the action; other elements in the selection do not disable
			// it.
			for (int t = 0; target != null && t < target.length; t++)
				if (target[t] instanceof com.miretra.foundation.layering.runtime.RuntimeCell)
				{
					valid = true;
					break;
				}

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * deletes the selected cells
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new DeleteCellsOp(panel.getSelection());
		}
	}

	/**
	 * Perform delete on the selected list
	 */
	public class DeleteAction extends CellAction
	{
		/**
		 * Constructor for the DeleteAction object
		 */
		public DeleteAction()
		{
			super(bundle.text("Delete", "delete.gif"));
		}

		/**
		 * Constructor for the DeleteAction object
		 */
		public DeleteAction(com.miretra.widgets.actions.ActionText actionText)
		{
			super(actionText);
		}

		/**
		 * enabled if the selection contains no derived dependency
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			// A null or empty selection disables the action. Otherwise, a single derived
			// dependency disables it, and every other element passes.
			if (target != null && target.length > 0)
			{
				valid = true;

				for (int t = 0; t < target.length; t++)
				{
					if (target[t] instanceof com.miretra.foundation.layering.runtime.RuntimeDependency &&
							((com.miretra.foundation.layering.runtime.RuntimeDependency) target[t]).isDerived())
					{
						valid = false;
						break;
					}
				}
			}

			setEnabled(panel.getModel() != null && valid);
		}

		/**
		 * deletes the selected elements
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new DeleteOp(panel.getSelection());
		}
	}

	/**
	 * Class based on the CellAction class to perform Edit Undo above a layering model
	 */
	public class UndoAction extends CellAction
	{
		/**
		 * Constructor for the UndoAction object
		 */
		public UndoAction()
		{
			super(bundle.text("Undo", "undo.gif"));
		}

		/**
		 * overridden to check that undo is really valid
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			Model model = panel.getModel();
			// This depends only on the model's history. The selection is ignored, and no model
			// means disabled.
			if (model != null)
				valid = model.canUndo();

			setEnabled(valid);
		}

		/**
		 * Creates the undo edit for the model
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new FlushOp(panel.getModel());
		}
	}

	/**
	 * Class based on the CellAction class to perform Edit Redo above a layering model
	 */
	public class RedoAction extends CellAction
	{
		/**
		 * Constructor for the RedoAction object
		 */
		public RedoAction()
		{
			super(bundle.text("Redo", "redo.gif"));
		}

		/**
		 * overridden to check that redo is really valid
		 */
		@Override
		public void updateEnabled(LayeringElement target[])
		{
			boolean valid = false;

			Model model = panel.getModel();
			// This depends only on the model's history. The selection is ignored, and no model
			// means disabled.
			if (model != null)
				valid = model.canRedo();

			setEnabled(valid);
		}

		/**
		 * Creates the redo edit for the model
		 */
		@Override
		protected LayeringEdit createEdit()
		{
			return new RedoOp(panel.getModel());
		}
	}

	/**
	 * toggles show dependencies on mouseover
	 */
	public class ShowDependenciesOnMouseoverAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowDependenciesOnMouseoverAction object
		 */
		public ShowDependenciesOnMouseoverAction()
		{
			super(bundle.text("Show dependencies on mouseover"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			// This flips the flag, marks the panel dirty, and then lets updater read the panel's
			// new state.
			panel.getOptions().setMouseoverDependencies(!panel.getOptions().isMouseoverDependencies());
			panel.setDirty(true);
			updater.update(panel);
		}
	}

	/**
	 * shows dependencies related to selection
	 */
	public class ShowDependenciesOnSelectedAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowDependenciesOnSelectedAction object
		 */
		public ShowDependenciesOnSelectedAction()
		{
			super(bundle.text("Show dependencies on selected"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			// dependency mode 2: on selection
			panel.getOptions().setDependencyMode(2);

			// The three dependency actions set a fixed mode rather than toggling. They then call
			// refreshView and updater instead of marking the panel dirty.
			panel.refreshView();
			updater.update(panel);
		}
	}

	/**
	 * hides all dependencies
	 */
	public class HideAllDependenciesAction extends DiagramAction
	{
		/**
		 * Constructor for the HideAllDependenciesAction object
		 */
		public HideAllDependenciesAction()
		{
			super(bundle.text("Hide all dependencies"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			// dependency mode 0: hide all
			panel.getOptions().setDependencyMode(0);

			panel.refreshView();
			updater.update(panel);
		}
	}

	/**
	 * toggles show expand/collapse buttons
	 */
	public class ShowExpandCollapseButtonsAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowExpandCollapseButtonsAction object
		 */
		public ShowExpandCollapseButtonsAction()
		{
			super(bundle.text("Show expand/collapse buttons"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			panel.getOptions().setExpandCollapseButtons(!panel.getOptions().isExpandCollapseButtons());
			panel.setDirty(true);
			updater.update(panel);
		}
	}

	/**
	 * shows all dependencies
	 */
	public class ShowAllDependenciesAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowAllDependenciesAction object
		 */
		public ShowAllDependenciesAction()
		{
			super(bundle.text("Show all dependencies"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			// dependency mode 1: show all
			panel.getOptions().setDependencyMode(1);

			panel.refreshView();
			updater.update(panel);
		}
	}

	/**
	 * toggles show icons
	 */
	public class ShowIconsAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowIconsAction object
		 */
		public ShowIconsAction()
		{
			super(bundle.text("Show icons where cells map to model containers"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			panel.getOptions().setShowIcons(!panel.getOptions().isShowIcons());
			panel.setDirty(true);
			updater.update(panel);
		}
	}

	/**
	 * show patterns instead of names
	 */
	public class ShowPatternsAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowPatternsAction object
		 */
		public ShowPatternsAction()
		{
			super(bundle.text("Show patterns"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			// ShowPatterns and ShowNames share one flag and each sets a fixed value, so repeating
			// either one changes nothing further.
			panel.getOptions().setShowNames(false);
			panel.setDirty(true);
			updater.update(panel);
		}
	}

	/**
	 * show names instead of patterns
	 */
	public class ShowNamesAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowNamesAction object
		 */
		public ShowNamesAction()
		{
			super(bundle.text("Show names"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			panel.getOptions().setShowNames(true);
			panel.setDirty(true);
			updater.update(panel);
		}
	}

	/**
	 * gray out unassociated cells, or not
	 */
	public class GrayOutUnassociatedAction extends DiagramAction
	{
		/**
		 * Constructor for the GrayOutUnassociatedAction object
		 */
		public GrayOutUnassociatedAction()
		{
			super(bundle.text("Gray-out unassociated cells"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			panel.getOptions().setGrayOut(!panel.getOptions().isGrayOut());
			// This toggle does not mark the panel dirty or call updater; only refreshView follows.
			panel.refreshView();
		}
	}

	/**
	 * show violations, or not
	 */
	public class ShowViolationsAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowViolationsAction object
		 */
		public ShowViolationsAction()
		{
			super(bundle.text("Show violations"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			panel.getOptions().setShowViolations(!panel.getOptions().isShowViolations());
			// Only a repaint follows this toggle; nothing is marked dirty or refreshed.
			panel.repaint();
		}
	}

	/**
	 * show overrides, or not
	 */
	public class ShowOverridesAction extends DiagramAction
	{
		/**
		 * Constructor for the ShowOverridesAction object
		 */
		public ShowOverridesAction()
		{
			super(bundle.text("Show overrides"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			panel.getOptions().setShowOverrides(!panel.getOptions().isShowOverrides());
			panel.repaint();
		}
	}

	/**
	 * toggles horizontal compression (cropped names)
	 */
	public class CompressHorizontalAction extends DiagramAction
	{
		/**
		 * Constructor for the CompressHorizontalAction object
		 */
		public CompressHorizontalAction()
		{
			super(bundle.text("Compress horizontal (crop names)"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			// The new value is the negation of isCropNames, so that getter must report the current
			// horizontal-compression state for this to act as a toggle.
			panel.getOptions().setCompressHorizontal(!panel.getOptions().isCropNames());

			panel.setDirty(true);
			// Both compress toggles mark the panel dirty and then call refresher rather than
			// updater.
			refresher.refresh();
		}
	}

	/**
	 * toggles vertical compression
	 */
	public class CompressVerticalAction extends DiagramAction
	{
		/**
		 * Constructor for the CompressVerticalAction object
		 */
		public CompressVerticalAction()
		{
			super(bundle.text("Compress vertical"));
		}

		/**
		 * Performs the selected action
		 */
		@Override
		public void perform(Action a)
		{
			panel.getOptions().setCompressVertical(!panel.getOptions().isCompressVertical());

			panel.setDirty(true);
			refresher.refresh();
		}
	}
}
