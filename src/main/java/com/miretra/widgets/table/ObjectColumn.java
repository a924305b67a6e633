package com.miretra.widgets.table;

/**
 * A {@link Column} over arbitrary row objects.
 */
public abstract class ObjectColumn extends Column {

}
