/*
 * Composes a 21 by 16 Swing icon from a base image shifted five pixels right, plus state badges
 * chosen by a bit mask, and caches the enabled and disabled renderings per instance. computeFlags
 * turns a ViewNode's states into that mask. The constructor loads the four badge images once into
 * static fields, using the first factory it is given. Equality over base icon and flags, with
 * getKey returning the instance itself, lets an instance serve as its own cache key.
 */
package com.miretra.widgets.icons;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.util.cache.Keyed;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class StatusOverlayIcon implements Keyed, Icon {

	private final ImageIcon baseIcon;
	private final int flags;
	private ImageIcon cachedIcon;
	private Icon disabledIcon;

	private static Image errorImage, missingImage, taggedImage, pinnedImage;

	/**
	 * Bits 1/2 mean issue full/faded, 4/8 missing full/faded and 0x10/0x20 tag full/faded; the
	 * pinned bits 0x40/0x80 are drawn but not set here. Example: issue state 3 and tag state 1
	 * give 2 | 0x10 = 0x12.
	 */
	public static int computeFlags(ViewNode node) {
		int flags = 0;
		
		//issue state
		flags = mergeFlag(node, 1, flags, 1, 2);
		
		//missing issue state, only when there is no issue
		if (flags == 0)
			flags = mergeFlag(node, 0, flags, 4, 8);
		
		//tagging state
		flags = mergeFlag(node, 2, flags, 0x10, 0x20);
		
		return flags;
	}
	
	/**
	 *  Merge a flag from the item's attribute
	 *
	 */
	private static int mergeFlag(ViewNode node, int attribute, int flags, int ifOne, int ifThree) {
		// State 1 sets the full-strength bit and state 3 the faded one; any other value leaves
		// flags unchanged.
		int val = node.getState(attribute);
		if (val == 1) {
			flags |= ifOne;
		} else if (val == 3) {
			flags |= ifThree;
		}	

		return flags;
	}

	public StatusOverlayIcon(ImageIcon baseIcon, int flags, IconFactory factory) {

		this.baseIcon = baseIcon;
		this.flags = flags;
								
		// The badge images are static and loaded only while errorImage is null, so factories
		// passed to later instances are not used for them.
		if (errorImage == null) {
			errorImage = factory.getIconDef("error.gif").getImageIcon(false).getImage();
			missingImage = factory.getIconDef("missing.gif").getImageIcon(false).getImage();
			taggedImage = factory.getIconDef("tagged.gif").getImageIcon(false).getImage();
			pinnedImage = factory.getIconDef("pinned.gif").getImageIcon(false).getImage();
		}
	}

	/* (non-Javadoc)
	 * @see com.miretra.util.cache.Keyed#getKey()
	 */
	@Override
	public final Object getKey() {
		return this;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj != null && obj instanceof StatusOverlayIcon) {
			StatusOverlayIcon soi = (StatusOverlayIcon)obj;
			return flags == soi.flags && baseIcon.equals(soi.baseIcon);
		} else {
			return false;
		}
	}
	
	@Override
	public final int hashCode() {
		// Multiplying by flags + 1 keeps a zero mask from zeroing the hash; equal instances still
		// hash equally.
		return baseIcon.hashCode() * (flags + 1);
	}

	@Override
	public final int getIconWidth() {
		return 21;
	}
	
	@Override
	public final int getIconHeight() {
		return 16;
	}
	
	@Override
	public final void paintIcon(Component c, Graphics g, int x, int y) {
	
		// Picks the rendering by the host component's enabled state, so c must be non-null.
		Icon i = c.isEnabled() ? getEnabledIcon() : getDisabledIcon2();
		i.paintIcon(c, g, x, y);
	}
	
	public final ImageIcon getEnabledIcon() {

		if (cachedIcon == null) {
			
			// With a 16-pixel-wide base drawn unscaled at x = 5, the base fills columns 5 to 20
			// and leaves the left strip for badges.
			BufferedImage i = new BufferedImage(21, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = i.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
						
			if (baseIcon != null)
				//shift right to make space for state badges
				g.drawImage(baseIcon.getImage(), 5, 0, null);

			// The issue or missing badge sits at (0,0) in one else-if chain, with bit 1 checked
			// first; the tag sits at (0,8) and the pin at (12,8). Full bits draw at alpha 1 and
			// faded ones at 0.5.
			if (flags > 0) {	
				//draw issue
				if ((flags & 1) != 0)
					drawOverlay(g, errorImage, 0, 0, 1f);
				else if ((flags & 2) != 0)
					drawOverlay(g, errorImage, 0, 0, 0.5f);
		
				//draw missing issue
				else if ((flags & 4) != 0)
					drawOverlay(g, missingImage, 0, 0, 1f);
				else if ((flags & 8) != 0)
					drawOverlay(g, missingImage, 0, 0, 0.5f);

				//draw tag
				if ((flags & 0x10) != 0)
					drawOverlay(g, taggedImage, 0, 8, 1f);
				else if ((flags & 0x20) != 0)
					drawOverlay(g, taggedImage, 0, 8, 0.5f);
	
				//pinned
				if ((flags & 0x40) != 0)
					drawOverlay(g, pinnedImage, 12, 8, 1f);
				else if ((flags & 0x80) != 0)
					drawOverlay(g, pinnedImage, 12, 8, 0.5f);
			}

			// Built once; because flags and baseIcon are final, later calls return this same
			// ImageIcon.
			cachedIcon = new ImageIcon(i);
		}

		return cachedIcon;
	}

	private void drawOverlay(Graphics2D g, Image overlay, int x, int y, float alpha) {
		// SRC_OVER with the given alpha blends the badge over what is already drawn; for example,
		// 0.5 draws it at half opacity.
		AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		g.setComposite(composite);
		g.drawImage(overlay, x, y, null);
	}

	public final Icon getDisabledIcon2() {
		if(disabledIcon == null) {
			// Derived from the composed enabled image, so the disabled rendering carries the
			// badges too.
			disabledIcon = new JButton(getEnabledIcon()).getDisabledIcon();
		}
		return disabledIcon;
	}
	
}
