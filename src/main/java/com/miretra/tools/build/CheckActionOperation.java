package com.miretra.tools.build;

/**
 * This is useful if trying to determine if actions have been carried out, or are no longer valid (e.g. if a developer 
 * has already implemented within the code an action's instruction then the applied value for that action will be false).
 *
 */
public class CheckActionOperation extends AbstractOperation {

	/**
	 * Constructor for CheckActionOperation.
	 */
	public CheckActionOperation() {
		// Registers no controls and no arguments, so the panel shows only the title and
		// description, and the written element has no argument children.
		super();
	}

	/**
	 * @see com.miretra.tools.build.Operation#getTypeName()
	 */
	public String getTypeName() {
		return "check-action";
	}

	/**
	 * @see com.miretra.tools.build.Operation#getTitle()
	 */
	public String getTitle() {
		// The title repeats the type name.
		return "check-action";
	}

	/**
	 * @see com.miretra.tools.build.Operation#getDescription()
	 */
	public String getDescription() {
		return "This is useful if trying to determine if actions have been carried out, or are no longer valid (e.g. if a developer "
			+"has already implemented within the code an action's instruction then the applied value for that action will be false).";
	}

}
