package com.miretra.widgets.layering.actions;

/**
 * The figure of a cell that holds other cells: it can be expanded to show them or collapsed.
 */
public interface ContainerFigure extends ElementFigure {
}
