/*
 * Describes one icon by its owning factory, resource path and target size, and loads its images
 * lazily. The scaled copy, the unscaled copy and the disabled variant are each created on first
 * request and kept afterwards. Loading resolves the path through the factory's resource locator.
 * Any failure there logs a warning and yields an empty ImageIcon, so loadImage never returns null.
 * Equality over factory, size and path lets CachingIconFactory use instances as their own map
 * keys.
 */
package com.miretra.widgets.icons;

import com.miretra.logging.HeadwayLogger;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Default implementation of {@link IconDef}. These are maintained by {@link CachingIconFactory}s.<p>
 * 
 * Instances of this class are immutable.
 * 
 * @see CachingIconFactory
 */
public class FactoryIconDef implements IconDef {
	private final CachingIconFactory factory;
	private final String localPath;
	private final int width;
	private final int height;
	private ImageIcon plainIcon = null;
	private ImageIcon scaledIcon = null;
	private Icon disabledIcon = null;
	
	public FactoryIconDef(CachingIconFactory factory, String localPath, int width, int height) {
		this.factory = factory;
		this.localPath = localPath;
		this.width = width;
		this.height = height;
	}

	@Override
	public String getLocalPath() {
		return localPath;
	}
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconDef#getWidth()
	 */
	@Override
	public int getWidth() {
		return width;
	}
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconDef#getHeight()
	 */
	@Override
	public int getHeight() {
		return height;
	}
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconDef#getImageIcon()
	 */
	@Override
	public ImageIcon getImageIcon() {
		return getImageIcon(true);
	}
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconDef#getImageIcon(boolean)
	 */
	@Override
	public ImageIcon getImageIcon(boolean allowScaling) {
		// Scaled and unscaled results are cached in separate fields, so asking for both loads the
		// resource twice.
		if(allowScaling) {
			if(scaledIcon == null) {
				scaledIcon = loadImage(allowScaling);
			}
			return scaledIcon;
		} else {
			if(plainIcon == null) {
				plainIcon = loadImage(allowScaling);
			}
			return plainIcon;
		}
	}
	
	private ImageIcon loadImage(boolean allowScaling) {
		try {
			URL resource = factory.resources.getURL(localPath);
			ImageIcon ii = new ImageIcon(resource);
			if(allowScaling) {
				// With positive sizes the image is resized exactly to width by height, ignoring
				// its aspect ratio; for example, a 32x24 source requested at 16x16 comes out
				// 16x16.
				ii = new ImageIcon(ii.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
			}
			return ii;
		} catch (Exception e) {
			//only log a warning, without a stack trace
			HeadwayLogger.info("WARNING: failed to load image " + localPath);
			// The empty icon is cached by the calling getter like a real one, so a failed load is
			// not retried on later calls.
			return new ImageIcon();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconDef#getImage()
	 */
	@Override
	public Image getImage() {
		return getImageIcon().getImage();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof FactoryIconDef)) {
			return false;
		}
		FactoryIconDef ifds = (FactoryIconDef) obj;
		return factory == ifds.factory
			&& width == ifds.width
			&& height == ifds.height
			&& localPath.equals(ifds.localPath);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes only the path, which agrees with equals because equal instances share a path;
		// sizes of one path land in the same bucket.
		return localPath.hashCode();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.miretra.widgets.icons.IconDef#getDisabledIcon()
	 */
	@Override
	public Icon getDisabledIcon() {
		if(disabledIcon == null) {
			// A throwaway JButton lets the look and feel derive its disabled rendering from the
			// scaled image.
			disabledIcon = new JButton(getImageIcon()).getDisabledIcon();
		}
		return disabledIcon;
	}
}
