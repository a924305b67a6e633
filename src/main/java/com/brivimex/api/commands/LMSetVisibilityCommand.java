/*
 * Cell overlay command "set-visibility" whose visibility string is checked in isValid.
 */
package com.brivimex.api.commands;

public class LMSetVisibilityCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "set-visibility";

	public LMSetVisibilityCommand() {
		super(COMMAND_NAME);

	}

	protected String visibility = null;

	/**
	 * True only for the exact lowercase strings "public", "private" or "protected". Null, "Public"
	 * or any other value fails.
	 */
	@Override
	public boolean isValid() {
		if ("public".equals(visibility) || "private".equals(visibility)
				|| "protected".equals(visibility))
			return true;
		else
			return false;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

}
