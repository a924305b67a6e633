package com.miretra.widgets.icons;

/**
 * A factory for creating icons. The icons are defined by their name or resource path. The class provides a pluggable
 * way of providing resources that can then be imported into the Swing widget set.
 */
public interface IconFactory {
	/**
	 * Return a definition of the indicated icon at the default scale.
	 * 
	 * @param localPath The relative resource path that is understood in client classes, e.g. <code>"views/flatdm.gif"</code>. 
	 * @return the <code>IconDef</code> instance, without loading the underlying image resource yet.
	 */
	public abstract IconDef getIconDef(String localPath);
	
	/**
	 * Return a definition of the indicated icon with the provided size.
	 * 
	 * @param localPath The relative resource path that is understood in client classes, e.g. <code>"views/flatdm.gif"</code>. 
	 * @param width the required width that the icon should come in within the IconDef.
	 * @param height the required height that the icon should come in within the IconDef.
	 * @return the <code>IconDef</code> instance, without loading the underlying image resource yet.
	 */
	public abstract IconDef getIconDef(String localPath, int width, int height);

	/** Same as {@link #getIconDef(String)}. */
	public default IconDef getIcon(String localPath) {
		return getIconDef(localPath);
	}

	/** The icons of dependencies that the given icon set gives. */
	public static EdgeIcons forIconSet(IconFactory iconSet) {
		return new EdgeIcons(iconSet);
	}
}
