/*
 * Single shared instance that reads the current hierarchy view from SeaviewState on every call, so
 * it always reflects the latest view set there.
 */
package com.miretra.seaview;

import com.miretra.foundation.hiView.HiView;

/**
 * The running program as the first generation of the server's command handlers reaches it: the
 * hierarchy view it shows now (see {@link SeaviewState}).
 */
public final class SeaviewApplication {

	private static final SeaviewApplication INSTANCE = new SeaviewApplication();

	private SeaviewApplication() {
	}

	public static SeaviewApplication getInstance() {
		return INSTANCE;
	}

	/** The hierarchy view shown now; null while none is shown. */
	public HiView getCurrentHiView() {
		return SeaviewState.getInstance().getCurrentHiView();
	}
}
