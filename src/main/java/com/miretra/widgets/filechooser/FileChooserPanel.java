/*
 * Reuses FileChooserField as a JTable cell editor whose Browse button opens a FileChooser. The
 * table loads the cell value into the field through getTableCellEditorComponent and reads getFile
 * back as the edited value. Stop and cancel requests are passed on to the registered editor
 * listeners.
 */
package com.miretra.widgets.filechooser;

import java.awt.Component;
import java.io.File;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * A file path field with a Browse button that can also serve as a table cell editor: the cell
 * value is the file, and choosing or typing a path ends the edit on Enter or focus change.
 */
public class FileChooserPanel extends FileChooserField implements TableCellEditor {

	private final FileChooser chooser;

	private final EventListenerList editorListeners = new EventListenerList();

	public FileChooserPanel() {
		// With no chooser given, a fresh unkeyed one is made; panels built this way share only the
		// shared last folder.
		this(FileChooserFactory.getInstance().createChooser());
	}

	public FileChooserPanel(FileChooser chooser) {
		super(chooser);
		this.chooser = chooser;
	}

	/** The chooser the Browse button opens. */
	public FileChooser getFileChooser() {
		return chooser;
	}

	/** Title of the chooser dialog. */
	public void setTitle(String title) {
		setDialogTitle(title);
	}

	/** The file typed or chosen, or null. */
	public File getSelectedFile() {
		return getFile();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// A File shows its absolute path, null shows an empty field, and any other value shows its
		// toString.
		setPath(value instanceof File ? ((File) value).getAbsolutePath() : value == null ? "" : value.toString());
		return this;
	}

	public Object getCellEditorValue() {
		return getFile();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	/**
	 * Always returns true and tells every listener that editing stopped; the typed path is not
	 * checked.
	 */
	public boolean stopCellEditing() {
		ChangeEvent ev = new ChangeEvent(this);
		for (CellEditorListener l : editorListeners.getListeners(CellEditorListener.class)) {
			l.editingStopped(ev);
		}
		return true;
	}

	public void cancelCellEditing() {
		ChangeEvent ev = new ChangeEvent(this);
		for (CellEditorListener l : editorListeners.getListeners(CellEditorListener.class)) {
			l.editingCanceled(ev);
		}
	}

	public void addCellEditorListener(CellEditorListener l) {
		editorListeners.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		editorListeners.remove(CellEditorListener.class, l);
	}

}
