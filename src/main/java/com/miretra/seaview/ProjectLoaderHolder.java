/*
 * Holds a project loader so that it can be passed around as one value.
 */
package com.miretra.seaview;

/**
 * A language pack's project loader, as the batch publisher's usage text and argument checks
 * take it.
 */
public class ProjectLoaderHolder {

	public final ProjectLoader loader;

	public ProjectLoaderHolder(ProjectLoader loader) {
		this.loader = loader;
	}
}
