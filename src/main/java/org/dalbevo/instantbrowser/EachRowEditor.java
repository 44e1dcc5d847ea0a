package org.dalbevo.instantbrowser;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Edits each row with the editor set for it, and any other row with the table's default editor.
 * Editors are kept by model row, so each stays with its row when the table is sorted.
 */
public class EachRowEditor implements TableCellEditor {
	private final Map<Integer, TableCellEditor> editors = new HashMap<>();
	private final JTable table;
	/**
	 * The editor chosen last; every delegating method forwards to it, so selection has to come
	 * first.
	 */
	private TableCellEditor editor;

	public EachRowEditor(JTable table) {
		this.table = table;
		// The default editor until a row is chosen, so calls before any selection still have an
		// editor.
		this.editor = table.getDefaultEditor(Object.class);
	}

	public void setEditorAt(int row, TableCellEditor editor) {
		editors.put(row, editor);
	}

	// Chooses the editor of a view row.
	private void selectEditor(int row) {
		// A row of -1, no row under the mouse or no selection, falls back to the default editor.
		TableCellEditor rowEditor = row < 0 ? null : editors.get(table.convertRowIndexToModel(row));
		editor = rowEditor != null ? rowEditor : table.getDefaultEditor(Object.class);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		selectEditor(row);
		return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		if (event instanceof MouseEvent) {
			// Swing asks this before building the component, so the editor is chosen from the
			// event's row here too.
			selectEditor(table.rowAtPoint(((MouseEvent) event).getPoint()));
		} else {
			selectEditor(table.getSelectionModel().getLeadSelectionIndex());
		}
		return editor.isCellEditable(event);
	}

	@Override
	public Object getCellEditorValue() {
		return editor.getCellEditorValue();
	}

	@Override
	public boolean shouldSelectCell(EventObject event) {
		return editor.shouldSelectCell(event);
	}

	@Override
	public boolean stopCellEditing() {
		return editor.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		editor.cancelCellEditing();
	}

	@Override
	public void addCellEditorListener(CellEditorListener listener) {
		editor.addCellEditorListener(listener);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener listener) {
		editor.removeCellEditorListener(listener);
	}
}
