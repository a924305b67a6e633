/*
 * Column showing, for each item, one entry of the Attribute stored under a key, with the key's
 * name as its header. One lookup feeds the cell value, the sort key and the display text.
 * getObjectValue passes non-item rows through unchanged, getSortKey keeps only Comparable values,
 * and getDisplayText formats numbers with the shared NumberFormat. Several public methods are
 * other names for base-class methods (setRenderer, setWidth, configure, getHeaderToolTip).
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.Attribute;
import com.miretra.foundation.hiView.AttributeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows one value of a metric attribute per item: the value at an index of the attribute kept
 * under the key (1 the item's own value).
 */
public class MetricColumn extends HiViewColumn {

	protected final AttributeKey key;

	protected final int valueIndex;

	/**
	 * The renderer is built from this same instance, so replacing the field after construction
	 * changes display text and tooltips but not the renderer.
	 */
	protected NumberFormat format = NumberFormat.getInstance();

	public MetricColumn(AttributeKey key, int valueIndex) {
		this.key = key;
		this.valueIndex = valueIndex;
		setHeader(key.getName());
		setValueClass(Number.class);
		setPreferredWidth(60);
		setSortable(true);
		setCellRenderer(new NumberCellRenderer(format));
	}

	/** The item's value, null when it has none. */
	public Object getValue(HiViewObject hvo) {
		Attribute att = hvo.getAttribute(key);
		// With no attribute under the key the result is null; the index goes to Attribute.getValue
		// unchanged.
		return att == null ? null : att.getValue(valueIndex);
	}

	@Override
	public Object valueOf(HiViewObject hvo) {
		return getValue(hvo);
	}

	/** The value shown for a row object: an item's value, or the object itself. */
	public Object getObjectValue(Object object) {
		return object instanceof HiViewObject ? getValue((HiViewObject)object) : object;
	}

	/** What a value, or the item it belongs to, sorts by. */
	public Comparable getSortValue(Object object) {
		Object v = getObjectValue(object);
		// Values that are not Comparable, including null, get a null sort key.
		return v instanceof Comparable ? (Comparable)v : null;
	}

	@Override
	public Comparable getSortKey(Object o) {
		return getSortValue(o);
	}

	public void setRenderer(TableCellRenderer renderer) {
		setCellRenderer(renderer);
	}

	public void setWidth(int width) {
		setFixedWidth(width);
	}

	/** Sets up the table column; subclasses add to it. */
	protected void configure(TableColumn column) {
		// configureColumn delegates here, so a subclass overrides configure and calls
		// super.configure to keep the base setup; calling super.configureColumn avoids looping
		// back through the override.
		super.configureColumn(column);
	}

	@Override
	protected void configureColumn(TableColumn column) {
		configure(column);
	}

	public String getHeaderToolTip() {
		return super.getTooltipText();
	}

	@Override
	public String getTooltipText() {
		// Routed through getHeaderToolTip, which reads the base tooltip, so a subclass that
		// overrides getHeaderToolTip changes this result too.
		return getHeaderToolTip();
	}

	/** The tooltip of the cell of a row object: its formatted value. */
	public String getCellToolTip(Object object) {
		Object v = getObjectValue(object);
		// A value that is not a Number gives null, and getDisplayText returns the same, so such
		// cells have null display text.
		return v instanceof Number ? format.format(v) : null;
	}

	@Override
	public String getDisplayText(Object o) {
		return getCellToolTip(o);
	}
}
