/*
 * Cell overlay command "move-cell" that names a new parent cell and left, right, top and bottom
 * cells by string. Each is null unless set. toString adds these five values to the inherited text.
 */
package com.brivimex.api.commands;

public class LMMoveCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "move-cell";

	public LMMoveCommand() {
		super(COMMAND_NAME);

	}

	/**
	 * Appends "name: value; " pairs after super.toString(), and unset fields print as null, for
	 * example "newParentCell: null; leftCell: a; ". StringBuffer is synchronized, though the
	 * buffer here never leaves the method.
	 */
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(super.toString());
		b.append("newParentCell: ").append(newParentCell).append("; ");
		b.append("leftCell: ").append(leftCell).append("; ");
		b.append("rightCell: ").append(rightCell).append("; ");
		b.append("topCell: ").append(topCell).append("; ");
		b.append("bottomCell: ").append(bottomCell).append("; ");
		return b.toString();
	}

	protected String newParentCell;

	protected String leftCell;

	protected String rightCell;

	protected String topCell;

	protected String bottomCell;

	public String getLeftCell() {
		return leftCell;
	}

	public void setLeftCell(String leftCell) {
		this.leftCell = leftCell;
	}

	public String getRightCell() {
		return rightCell;
	}

	public void setRightCell(String rightCell) {
		this.rightCell = rightCell;
	}

	public String getTopCell() {
		return topCell;
	}

	public void setTopCell(String topCell) {
		this.topCell = topCell;
	}

	public String getBottomCell() {
		return bottomCell;
	}

	public void setBottomCell(String bottomCell) {
		this.bottomCell = bottomCell;
	}

	public String getNewParentCell() {
		return newParentCell;
	}

	public void setNewParentCell(String newParentCell) {
		this.newParentCell = newParentCell;
	}

}
