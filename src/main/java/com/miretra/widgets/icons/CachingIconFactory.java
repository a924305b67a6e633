package com.miretra.widgets.icons;

import com.miretra.util.ResourceLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of {@link IconFactory} - loads the resources lazily and caches
 * them so that each is only ever loaded once and then returned as singletons
 * for the life of the factory.
 */
public class CachingIconFactory implements IconFactory {
	final ResourceLocator resources;
	private final int defaultWidth;
	private final int defaultHeight;
	/**
	 * Maps each definition to itself, so equal requests resolve to one shared instance.
	 */
	private final Map cache;
	
	public CachingIconFactory(ResourceLocator resources) {
		// Defaults to 16 by 16.
		this(resources, 16, 16);
	}
	
	public CachingIconFactory(ResourceLocator resources, int defaultWidth, int defaultHeight) {
		this.resources = resources;
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		this.cache = new HashMap();
	}
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconFactory#getIconDef(java.lang.String)
	 */
	@Override
	public IconDef getIconDef(String localPath) {
		return getIconDef(localPath, defaultWidth, defaultHeight);
	}
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconFactory#getIconDef(java.lang.String, int, int)
	 */
	@Override
	public IconDef getIconDef(String localPath, int width, int height) {
		// A new definition is built only as a lookup probe. The first one stored is returned from
		// then on, so its loaded icons are reused.
		FactoryIconDef k = new FactoryIconDef(this, localPath, width, height);
		IconDef i = (IconDef) cache.get(k);
		if(i == null) {
			i = k; 
			cache.put(i, i);
		}
		return i;
	}
}
