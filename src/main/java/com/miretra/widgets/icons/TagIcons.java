package com.miretra.widgets.icons;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.hiView.TagStates;
import com.miretra.foundation.hiView.ViewItem;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A facade for the different tagged icons.
 */
public class TagIcons {

	/**
	 * Created by the first getInstance call. Factories passed to later calls are ignored.
	 */
	private static TagIcons instance = null;

	public final ImageIcon plainIcon;
	public final ImageIcon fadedIcon;

	/**
	 * Looks up the singleton instance of this class, initializing
	 * it if necessary.
	 */
	public static TagIcons getInstance(IconFactory factory) {
		if (instance == null)
			instance = new TagIcons(factory);

		return instance;
	}

	private TagIcons(IconFactory factory) {
		
		// Unscaled, so the faded copy keeps the resource's own size.
		Image tagged = factory.getIconDef("tagged.gif").getImageIcon(false).getImage();

		this.plainIcon = new ImageIcon(tagged);

		// ARGB keeps the transparency that the half-alpha drawing produces.
		BufferedImage bi = new BufferedImage(
				plainIcon.getIconWidth(),
				plainIcon.getIconHeight(),
				BufferedImage.TYPE_INT_ARGB
		);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Draws the tag at 50% opacity for the faded variant.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.drawImage(tagged, 0, 0, null);
		g.dispose();

		this.fadedIcon = new ImageIcon(bi);
	}

	/** Returns an appropriate icon for this node, or null if none. */
	public Icon forNode(GraphNode node) {
		return forType(TagStates.getNodeTagState(node));
	}

	/** Returns an appropriate icon for this item, or null if none. */
	public Icon forItem(ViewItem item) {
		return forType(TagStates.getItemTagState(item));
	}

	/** Returns an appropriate icon for this tagged state, or null if none. */
	public Icon forType(int type) {
		// State 1 gives the full icon and state 3 the faded one. Any other state, such as 0 or 2,
		// gets no icon.
		if (type == 1)
			return plainIcon;
		else if (type == 3)
			return fadedIcon;
		else
			return null;
	}

}
