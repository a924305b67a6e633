/*
 * An icon factory bound to one resource folder; all loading and keeping of icons comes from the
 * caching base class.
 */
package com.miretra.widgets.icons;

import com.miretra.util.ResourceLocator;

/**
 * The icon factory of a resource folder: icons loaded on first use and then kept (see
 * {@link CachingIconFactory}).
 */
public class DefaultIconFactory extends CachingIconFactory {

	public DefaultIconFactory(ResourceLocator resources) {
		super(resources);
	}
}
