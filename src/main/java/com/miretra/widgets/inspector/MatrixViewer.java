/*
 * Shows the workspace graph as a dependency matrix in a grid, inside a scroll pane wrapped by a
 * busy-task container. When a model loads, a background task builds the matrix and hands it to the
 * grid on the event thread. Clicking a cell selects a feature or dependency in the workspace, and
 * selections made elsewhere are mapped back onto a grid cell; the viewer is briefly unregistered
 * from the grid during that mapping so the two directions do not feed each other.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.hgraph.HGDependency;
import com.miretra.foundation.hgraph.HGEdge;
import com.miretra.foundation.hgraph.HGElement;
import com.miretra.foundation.hgraph.HGEvent;
import com.miretra.foundation.hgraph.HGFeature;
import com.miretra.foundation.hgraph.HGSelection;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.matrix.DependencyMatrix;
import com.miretra.seaview.matrix.MatrixModel;
import com.miretra.util.task.Task;
import com.miretra.util.task.TaskListener;
import com.miretra.util.task.TaskRunner;
import com.miretra.widgets.busy.BusyTaskListener;
import com.miretra.widgets.matrix.CellRef;
import com.miretra.widgets.matrix.MatrixGrid;
import com.miretra.widgets.matrix.MatrixGridListener;
import com.miretra.widgets.matrix.MatrixScrollPane;
import com.miretra.widgets.workspace.SelectionEvent;
import com.miretra.widgets.workspace.Viewer;
import com.miretra.widgets.workspace.Workspace;
import com.miretra.widgets.workspace.WorkspaceManager;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * <code>Inspector</code> viewer based on a matrix visualisation.
 * 
 */
public class MatrixViewer extends Viewer implements TaskListener,
		MatrixGridListener {

	final MatrixGrid grid = new MatrixGrid();

	private final MatrixScrollPane scrollPane;

	private final BusyTaskListener container;

	private final TaskRunner worker;

	public MatrixViewer(WorkspaceManager model) {

		super(model);

		grid.setCellRenderer(new NodeCellRenderer());

		scrollPane = new MatrixScrollPane(grid);

		grid.addGridListener(this);

		worker = new TaskRunner();
		setDeferred(true);

		// This busy listener wraps the scroll pane; getComponent returns it, and each matrix task
		// is created with it.
		container = new BusyTaskListener(this);
		container.add(scrollPane);
		
	}

	@Override
	public Component getComponent() {
		return container;
	}

	public MatrixScrollPane getScrollPane() {
		return scrollPane;
	}

	public MatrixGrid getGrid() {
		return grid;
	}

	@Override
	public void cellSizeChanged(MatrixGrid source) {
	}

	@Override
	public void matrixChanged(MatrixGrid source) {
	}

	@Override
	public void cellSelected(MatrixGrid source) {

		Workspace wm = getWorkspace();
		if (wm != null) {

			HGSelection selection = new HGSelection();

			// Any other matrix type, or no selected cell, sends an empty selection to the
			// workspace.
			if (source.getMatrix() instanceof DependencyMatrix) {
				CellRef cellRef = source.getSelectedCell();

				if (cellRef != null) {
					DependencyMatrix matrix = (DependencyMatrix) source
							.getMatrix();

					DependencyMatrix.Entry cellRoot = matrix.entries[cellRef.row];

					// A diagonal cell stands for the row's feature; an off-diagonal cell stands
					// for the dependency stored there, and an empty cell adds nothing.
					if (cellRef.row == cellRef.column)
						selection.add(cellRoot.feature);
					else {
						HGDependency dep = 
							matrix.entries[cellRef.row].cells[cellRef.column];
						if (dep != null)
							selection.add(dep);
					}
					
				}

			}

			wm.select(this, selection);

		}

	}

	@Override
	public void taskStarted(Task currentTask) {
	}

	@Override
	public void taskMessage(Task currentTask, String message) {
	}

	@Override
	public void taskCancelled(Task currentTask) {
		HeadwayLogger.info("Thread cancelled " + currentTask.getName());
	}

	@Override
	public void taskFailed(Task currentTask, Throwable e) {
		HeadwayLogger
				.info("An error was encountered calculating matrix. Probably not critical. "
						+ e);
		HeadwayLogger.logStackTrace(e);
	}

	@Override
	public void taskFinished(Task completedTask) {
		if (completedTask.isTerminated())
			return;

	}

	@Override
	protected void modelLoaded(final HGEvent ev) {

		// cancel any existing thread
		worker.cancel();

		// The matrix is built off the event thread; invokeAndWait then installs it on the event
		// thread, and the task returns only after that has finished.
		worker.start(new Task(container) {
			@Override
			protected Object execute() throws InterruptedException,
					InvocationTargetException {

				// report task progress
				setMessage("Generating matrix...");

				// generate matrix
				final DependencyMatrix matrix = 
					new DependencyMatrix(ev);

				// now set it on the grid
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						grid.setMatrix(matrix);
						// The selection is reapplied after the new matrix is in place, so the
						// selected cell refers to it.
						refreshSelection();
					}
				});
				return null;
			}
		});
	}

	@Override
	protected void modelCleared(HGEvent ev) {
		grid.setMatrix((MatrixModel) null);
	}

	@Override
	public void workspaceChanged(final Workspace dep) {

		if (dep != null) {
			// scrolling is switched off on the matrix scroll panel while the
			// workspace changes
			boolean visible = scrollPane.isScrollEnabled();
			scrollPane.setScrollEnabled(false);

			super.workspaceChanged(dep);
			// The earlier setting is restored rather than true, so a pane that had scrolling off
			// keeps it off.
			scrollPane.setScrollEnabled(visible);
		}

	}

	/**
	 * Notifies the widget when the selection changes in another viewer.
	 */
	@Override
	public void selectionChanged(SelectionEvent e) {
		if (e.getSource() == this)
			// selection changes from this component are raised by the grid.
			return;

		refreshSelection();

	}

	final void refreshSelection() {

		CellRef ref = null;

		HGElement selection = getWorkspace().getSelection().getCurrent();
		if (selection instanceof HGDependency) {

			HGFeature from = (HGFeature) ((HGDependency) selection).from;
			HGFeature to = (HGFeature) ((HGDependency) selection).to;

			// the row comes from the target, the column from the source
			ref = new CellRef(indexOf(to), indexOf(from));

		} else if (selection instanceof HGFeature) {

			// A selected feature maps to its diagonal cell, the same cell that cellSelected turns
			// back into that feature.
			int index = indexOf((HGFeature) selection);
			ref = new CellRef(index, index);

		}

		// While the cell is set, the viewer is off the grid's listener list, so no selection event
		// the grid raises reaches cellSelected and goes back to the workspace.
		grid.removeGridListener(this);
		grid.setSelectedCell(ref);
		grid.addGridListener(this);

		// Any other kind of selection leaves ref null, which clears the grid selection without
		// scrolling.
		if (ref != null)
			grid.scrollToSelection();

	}

	private int indexOf(HGFeature feature) {
		return feature.indexIn(getGraph());
	}

	@Override
	public HGEdge getEdge() {
		Workspace wm = getWorkspace();
		// With no workspace, findEdge receives null.
		return findEdge(wm == null ? null : wm
				.getGraph(false));
	}

}
