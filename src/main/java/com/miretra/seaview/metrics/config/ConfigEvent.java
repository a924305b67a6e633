/*
 * Carries an int type code on a Swing ChangeEvent. Listeners registered with ConfigSet read
 * getType to tell the cases apart, and they receive SELECTED and LIST_CHANGED as ConfigChange. The
 * constructor does not check the code.
 */
package com.miretra.seaview.metrics.config;

import javax.swing.event.ChangeEvent;

/**
 * A change in the XS configuration editor ({@link ConfigSet}), of one of the types below.
 */
public class ConfigEvent extends ChangeEvent {

	/** Another configuration was chosen. */
	public static final int SELECTED = 0;

	/** A value of the configuration shown was edited. */
	public static final int EDITED = 1;

	/** The list of configurations changed (one saved or deleted): the file needs writing. */
	public static final int LIST_CHANGED = 2;

	/** Edit mode was entered. */
	public static final int EDIT_STARTED = 4;

	/** Edit mode was left. */
	public static final int EDIT_ENDED = 5;

	/**
	 * One of the constants above for the events ConfigSet sends.
	 */
	private final int type;

	public ConfigEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
