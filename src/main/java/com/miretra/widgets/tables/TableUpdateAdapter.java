/*
 * Lets subclasses act around every data change of a JTable's model. It registers as a listener of
 * the model and moves that registration whenever the table's "model" property changes. On each
 * event it calls beforeUpdate at once and queues afterUpdate on the event dispatch thread, so
 * afterUpdate runs after the table's own handling of the same event.
 */
package com.miretra.widgets.tables;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Brackets each update of a table's data: {@link #beforeUpdate} runs before the table takes in a
 * change of its model, {@link #afterUpdate} once the table has taken it in. It follows the table
 * when the table is given another model.
 */
public abstract class TableUpdateAdapter implements TableModelListener {

	private final JTable table;

	/**
	 * The model currently listened to, kept so the listener can be removed when the table switches
	 * models.
	 */
	private TableModel model;

	/**
	 * Listens to the table's model from now on. A model tells its listeners last-added first, so
	 * this adapter hears of a change before the table (which listens since it took the model).
	 */
	protected TableUpdateAdapter(JTable table) {
		this.table = table;
		// Listening starts on the current model; a model set later is picked up by the property
		// listener below.
		listenTo(table.getModel());
		table.addPropertyChangeListener("model", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				listenTo((TableModel) evt.getNewValue());
			}
		});
	}

	private void listenTo(TableModel newModel) {
		// Removing first keeps events from the old model from reaching this adapter after the
		// switch; a null new model leaves it listening to none.
		if (model != null) {
			model.removeTableModelListener(this);
		}
		model = newModel;
		if (model != null) {
			model.addTableModelListener(this);
		}
	}

	/**
	 * Runs beforeUpdate now, and afterUpdate once the event being handled (in which the table
	 * takes in the change) is over.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		beforeUpdate(table);
		// invokeLater defers afterUpdate until the current event and those already queued are
		// processed. If several changes fire together, each queues its own afterUpdate, so the
		// calls can run before, before, after, after.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				afterUpdate(table);
			}
		});
	}

	/** Called before the table takes in a change of its data. */
	protected abstract void beforeUpdate(JTable source);

	/** Called once the table has taken in the change. */
	protected abstract void afterUpdate(JTable source);
}
