/*
 * Holds one shared current hierarchy view as a single field on a single instance.
 */
package com.miretra.seaview;

import com.miretra.foundation.hiView.HiView;

/**
 * What the program is looking at now, shared by its parts: the current hierarchy view (null while
 * none is shown).
 */
public final class SeaviewState {

	private static final SeaviewState INSTANCE = new SeaviewState();

	/**
	 * Volatile, so a view set on one thread is seen by readers on other threads; reads and writes
	 * take no lock.
	 */
	private volatile HiView currentHiView;

	private SeaviewState() {
	}

	public static SeaviewState getInstance() {
		return INSTANCE;
	}

	public HiView getCurrentHiView() {
		return currentHiView;
	}

	public void setCurrentHiView(HiView view) {
		this.currentHiView = view;
	}
}
