/*
 * One method turns a diagram cell and a view context into the icon shown beside that cell.
 */
package com.miretra.widgets.layering;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.Cell;

import javax.swing.Icon;

/**
 * Gives the icon a cell of a diagram is listed with, for the view the diagram is checked against.
 */
public interface CellIconFactory {

	Icon getIcon(Cell cell, HiViewContext view);
}
