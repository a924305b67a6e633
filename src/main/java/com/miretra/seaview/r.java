package com.miretra.seaview;

/**
 * A language pack's project loader, as the batch publisher's usage text and argument checks
 * take it.
 */
public class r {

	public final ProjectLoader loader;

	public r(ProjectLoader loader) {
		this.loader = loader;
	}
}
