/*
 * Abstract base for server commands that carry an overlay string and the name of the cell it
 * applies to, both set through setters after construction.
 */
package com.brivimex.api.commands;

public abstract class CellOverlayCommand extends ServerCommand {

	protected CellOverlayCommand(String commandName) {
		super(commandName);
	}

	protected String overlay;
	protected String cellToModify;

	@Override
	public String toString() {
		// Produces text such as "overlay: x; cellToModify: y; ", and a field that was never set
		// prints as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("overlay: ").append(overlay).append("; ");
		sb.append("cellToModify: ").append(cellToModify).append("; ");
		return sb.toString();
	}

	public String getOverlay() {
		return overlay;
	}

	public void setOverlay(String overlay) {
		this.overlay = overlay;
	}

	public String getCellToModify() {
		return cellToModify;
	}

	public void setCellToModify(String cellToModify) {
		this.cellToModify = cellToModify;
	}
}
