package com.miretra.util.filter;

/**
 * Where a project build reports the progress of filtering its classes.
 */
public interface FilterProgress {
}
