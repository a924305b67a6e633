package com.miretra.widgets.icons;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An immutable instance of an icon definition. Can be queried for the local resource path,
 * height, width and the underlying Icon or Image object. The Icon instances are loaded lazily.
 * <p>
 * IconDefs are returned by {@link IconFactory}s.
 */
public interface IconDef {
	public abstract String getLocalPath();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract ImageIcon getImageIcon();

	/**
	 * When scaled is true, the image is resized to getWidth by getHeight. When false, it comes at
	 * the resource's own size.
	 */
	public abstract ImageIcon getImageIcon(boolean scaled);

	/**
	 * Comes from the scaled icon.
	 */
	public abstract Image getImage();

	/**
	 * Return a disabled version of the normal icon. This facility is provided so that client
	 * code does not have to construct a dummy JButton object just to harvest the disabled icon.
	 *
	 * @return an icon that is suitable for use on JButton objects in a disabled state.
	 */
	public abstract Icon getDisabledIcon();
}
