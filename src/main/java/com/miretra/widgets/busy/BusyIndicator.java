package com.miretra.widgets.busy;

/**
 * Can be set busy or not busy. Typically, the appearance
 * will be different depending on the state.
 * 
 */

public interface BusyIndicator {

	/**
	 * True puts the indicator in its busy state and false clears it.
	 */
	public void setBusy(boolean b);

}
