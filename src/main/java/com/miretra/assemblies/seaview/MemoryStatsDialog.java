/*
 * Shows a non-modal table of heap readings, one row per snapshot, so memory use can be compared
 * across events such as closing a project. Each MemorySnapshot forces garbage collection, records
 * used heap and two object counters, appends itself to the shared snapshots stack and pushes the
 * whole stack back into the table model. Every column reads a field of the snapshot in its row.
 * The dialog takes a "Baseline" snapshot when it opens, registers for project-close callbacks to
 * take two more per close, and offers a toolbar button for manual snapshots.
 */
package com.miretra.assemblies.seaview;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ProjectCloseListener;
import com.miretra.util.Counter;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.HandledAction;
import com.miretra.widgets.tables.WidgetTable;
import com.miretra.widgets.tables.ColumnSpecTableModel;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.awt.BorderLayout;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;

public class MemoryStatsDialog extends JDialog implements ProjectCloseListener {
	
	private final WidgetTable table;
	private final ColumnSpecTableModel model;
	
	/**
	 * Every row of the table, oldest first. Element 0 is the baseline snapshot and the top is the
	 * newest, which is the one each new snapshot compares itself against.
	 */
	private final Stack snapshots = new Stack();
	
	private final Runtime runtime;

	public MemoryStatsDialog(BrowserController browser) {
		super(browser.getApplication().getMainWindow(), "Memory Stats", false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		model = new ColumnSpecTableModel(false);
		model.addColumn(new EventColumn());
		model.addColumn(new AbsoluteMemoryColumn());
		model.addColumn(new BaselineDeltaColumn());
		model.addColumn(new PreviousDeltaColumn());
		model.addColumn(new ObjectCountColumn("#HiNode", HiViewObject.instanceCounter));
		model.addColumn(new ObjectCountColumn("#Node", NodeKey.instanceCounter));
		table = new WidgetTable(false);
		table.setModel(model);
		
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(createToolButton("Take interim snapshot", new InterimSnapshotAction()));
		toolbar.addSeparator();
		toolbar.add(createToolButton("Save memory snapshot...", new SaveSnapshotAction()));
		
		// Integer division turns bytes into whole megabytes before locale formatting, so a
		// maxMemory of 2147483648 shows as "2,048" in a locale that groups with commas.
		String s = NumberFormat.getInstance().format(Runtime.getRuntime().maxMemory() / (1024 * 1024));
		JLabel info = new JLabel("Info: Maximum available memory is approx " + s + " MB");
		info.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(table.createScrollPane(), BorderLayout.CENTER);
		getContentPane().add(info, BorderLayout.SOUTH);
		
		setBounds(200, 200, 600, 400);
		
		// Must be assigned before the baseline snapshot below, because the MemorySnapshot
		// constructor reads runtime, model and table.
		runtime = Runtime.getRuntime();
		// The constructor stores the new object in snapshots, so the result does not need to be
		// kept.
		new MemorySnapshot("Baseline");
		
		browser.addProjectCloseListener(this);
		
	}


	/**
	 * Wraps a handler in an action labelled with the given text, so that the button's text and
	 * click both come from that action.
	 */
	private JButton createToolButton(String label, ActionHandler a) {
		HandledAction ta = new ActionFactory().create(label);
		ta.setHandler(a);
		return new JButton(ta);
	}


	@Override
	public void projectClosing(ModelLoader prev) {
		// Taken before the project is released, so that the "Finished closing project" row's
		// previous delta shows how much memory the close freed.
		new MemorySnapshot("About to close project (" + prev.getModelName() + ")");
	}


	@Override
	public void projectClosed() {
		new MemorySnapshot("Finished closing project");
	}


	private class SaveSnapshotAction extends ActionHandler {

		@Override
		public void perform(Action a) {

			String msg;
			int msgType;
			// The profiler controller is reached only through reflection, so this class compiles
			// and runs without that jar. Any failure, such as a missing class or method or an
			// exception from the call, falls through to the error message.
			try {
				// The YourKit profiler API is only present when running under the profiler
				Class c = Class.forName("com.yourkit.api.Controller");
				Method m = c.getMethod("captureMemorySnapshot");
				Object con = c.newInstance();
				// The returned string is shown to the user as the saved file's location.
				String s = (String) m.invoke(con);

				msgType = JOptionPane.INFORMATION_MESSAGE;
				msg = "<html>The memory snapshot file has been saved to " + s;
			} catch (Exception e) {
				msgType = JOptionPane.ERROR_MESSAGE;
				msg = "<html>Unable to create and/or save memory snapshot" +
						"<p>This is because " +
						"<ol><li>The yjp-controller-api-redist.jar is not on your class path, or " +
						"<li>The application is not running in profile mode, or" +
						"<li>Something else went wrong...</ol>" +
						"Whichever, please note that this is a backdoor feature and not really supported ;-)";
			}

			JOptionPane.showMessageDialog(MemoryStatsDialog.this, msg, "Save memory snapshot", msgType);

		}

	}


	private class InterimSnapshotAction extends ActionHandler {

		@Override
		public void perform(Action a) {
			new MemorySnapshot("Interim snapshot");
		}

	}


	/**
	 * An immutable reading that also adds itself to the table when it is built. Creating one is
	 * the only way rows are added.
	 */
	private class MemorySnapshot {

		final String eventName;
		final long usedMemory;
		final long baselineDelta;
		final long previousDelta;
		final Map columnValues = new HashMap();

		MemorySnapshot(String eventName) {
			this.eventName = eventName;
			// Collect garbage several times so the reading reflects live objects only
			for (int i = 0; i < 3; i++) {
				System.gc();
				try {
					Thread.sleep(100L);
				} catch (Exception ex) {
				}
			}

			this.usedMemory = runtime.totalMemory() - runtime.freeMemory();

			// Both are looked up before this snapshot is added. Adding it first would make peek
			// return this snapshot and the previous delta always 0.
			MemorySnapshot first = (snapshots.size() > 0 ? (MemorySnapshot) snapshots.get(0) : null),
					prevSnapshot = (snapshots.size() > 0 ? (MemorySnapshot) snapshots.peek() : null);

			// The first snapshot gets 0 for both deltas. Example: baseline 50 MB, previous 70 MB,
			// now 80 MB gives a baseline delta of +30 MB and a previous delta of +10 MB. Deltas go
			// negative when memory was freed.
			this.baselineDelta = (first == null ? 0 : usedMemory - first.usedMemory);
			this.previousDelta = (prevSnapshot == null ? 0 : usedMemory - prevSnapshot.usedMemory);

			// The counters are read now and stored under their column, so each row keeps the count
			// at snapshot time instead of the counter's live value.
			for (int i = 0; i < model.getColumnSpecCount(); i++) {
				if (model.getColumnSpec(i) instanceof ObjectCountColumn) {
					ObjectCountColumn col = (ObjectCountColumn) model.getColumnSpec(i);
					columnValues.put(col, new Long(col.metric.value));
				}
			}

			snapshots.add(this);
			// The whole stack is handed to the model again on every snapshot, and the view then
			// scrolls so the newest row, which is last, is visible.
			model.setRows(snapshots);
			table.scrollRectToVisible(table.getCellRect(snapshots.size() - 1, 0, true));
		}

	}


	private abstract class MemoryColumn extends ColumnSpec {

		MemoryColumn(String header) {
			setHeader(header);
		}


		@Override
		public final Object computeValue(Object row) {
			// The cast holds because the model's rows are always the snapshots stack.
			return columnValue((MemorySnapshot) row);
		}

		protected abstract Object columnValue(MemorySnapshot snapshot);
	}

	private class ObjectCountColumn extends MemoryColumn {

		final Counter metric;

		ObjectCountColumn(String header, Counter metric) {
			super(header);
			this.metric = metric;
			setValueClass(Number.class);
			setPreferredWidth(150);
			setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance()));
		}


		@Override
		protected Object columnValue(MemorySnapshot snapshot) {
			// Looks the value up by this column instance, which is the same key the snapshot used
			// when it stored the count.
			return snapshot.columnValues.get(this);
		}

	}

	private abstract class MemoryMbColumn extends MemoryColumn {

		MemoryMbColumn(String header) {
			super(header);
			setValueClass(Number.class);
			setPreferredWidth(150);
			NumberFormat nf = DecimalFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			setCellRenderer(new NumberCellRenderer(nf));
		}


		@Override
		public final Object columnValue(MemorySnapshot snapshot) {
			// Divides by 1048576 as a float, so 52428800 bytes shows as 50.00, rounded by the
			// renderer to exactly two decimals.
			return new Float((float) bytesOf(snapshot) / (1024f * 1024));
		}

		protected abstract long bytesOf(MemorySnapshot snapshot);
	}

	private class PreviousDeltaColumn extends MemoryMbColumn {

		PreviousDeltaColumn() {
			super("~Previous");
		}


		@Override
		protected long bytesOf(MemorySnapshot snapshot) {
			return snapshot.previousDelta;
		}

	}

	private class BaselineDeltaColumn extends MemoryMbColumn {

		BaselineDeltaColumn() {
			super("~Baseline");
		}


		@Override
		protected long bytesOf(MemorySnapshot snapshot) {
			return snapshot.baselineDelta;
		}

	}

	private class AbsoluteMemoryColumn extends MemoryMbColumn {

		AbsoluteMemoryColumn() {
			super("Memory (MB)");
		}


		@Override
		protected long bytesOf(MemorySnapshot snapshot) {
			return snapshot.usedMemory;
		}

	}

	private class EventColumn extends MemoryColumn {

		EventColumn() {
			super("Event");
			setValueClass(String.class);
			setPreferredWidth(300);
			setCellRenderer(new DefaultTableCellRenderer());
		}


		@Override
		public Object columnValue(MemorySnapshot snapshot) {
			return snapshot.eventName;
		}

	}
}
