package com.miretra.widgets.table;

/**
 * A {@link Column} of a {@link DataTableModel}.
 */
public abstract class DataColumn extends Column {

}
