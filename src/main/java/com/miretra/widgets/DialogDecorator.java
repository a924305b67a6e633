/*
 * Holds process-wide Swing settings in static state. configure reads a -fontScale argument into
 * setFontScale. apply rescales every font entry of UIManager from a snapshot taken by
 * installDefaults, so repeated scaling never compounds. The decorate methods bind Escape on a
 * dialog's root pane to a cancel action and refresh the dialog's fonts.
 */
package com.miretra.widgets;

import com.miretra.util.commandLine.ArgList;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Gives the program's dialogs a common behaviour and look: Escape closes a dialog (or runs its
 * cancel action), and the Swing fonts are scaled by a font scale taken from the command line
 * (-fontScale=1.25) or from the user's options.
 */
public final class DialogDecorator {

	/** Font scale used when none is given. */
	public static final float DEFAULT_FONT_SCALE = 1.0f;

	/**
	 * Scale chosen by the command line or options; null means none was chosen, and 1.0 is applied
	 * in its place.
	 */
	private static Float fontScale;

	/**
	 * Scale currently in UIManager. It starts at 1.0, so applying 1.0 before any other scale
	 * changes nothing.
	 */
	private static Float appliedScale = Float.valueOf(1.0f);

	/**
	 * Parallel to baseFonts: fontKeys.get(i) is the UIManager key whose unscaled font is
	 * baseFonts.get(i).
	 */
	private static final List<Object> fontKeys = new ArrayList<Object>();

	private static final List<Font> baseFonts = new ArrayList<Font>();

	private DialogDecorator() {
	}

	/** Takes the font scale from the -fontScale option, when given. */
	public static void configure(ArgList args) {
		String value = args.getValue("fontScale");
		if (value != null) {
			try {
				// A value that is not a number throws and is skipped, leaving the previous scale.
				setFontScale(Float.valueOf(Float.parseFloat(value)));
			} catch (NumberFormatException e) {
				// a malformed scale is ignored
			}
		}
	}

	/** Remembers the look and feel's fonts, so that scaling always starts from them. */
	public static void installDefaults() {
		// The snapshot is taken only once, so apply always scales from the look and feel's first
		// fonts.
		if (!fontKeys.isEmpty()) {
			return;
		}
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				fontKeys.add(key);
				baseFonts.add((Font) value);
			}
		}
	}

	/** The font scale set, or null when none was set. */
	public static Float getFontScale() {
		return fontScale;
	}

	/** Sets the font scale and applies it to the Swing fonts. */
	public static void setFontScale(Float scale) {
		fontScale = scale;
		apply(scale == null ? DEFAULT_FONT_SCALE : scale.floatValue());
	}

	/** Applies the scale set, or the default scale when none was set. */
	public static void useDefaultFontScale() {
		apply(fontScale == null ? DEFAULT_FONT_SCALE : fontScale.floatValue());
	}

	private static void apply(float scale) {
		installDefaults();
		// Exact float comparison: applying 1.25 twice does nothing the second time.
		if (appliedScale.floatValue() == scale) {
			return;
		}
		appliedScale = Float.valueOf(scale);
		for (int i = 0; i < fontKeys.size(); i++) {
			Font base = baseFonts.get(i);
			// Scaling starts from the base font, not the current one. With a 12-point base,
			// applying 1.25 and then 1.5 gives 15 and then 18, not 22.5. Wrapping in
			// FontUIResource marks the font as a look and feel default.
			UIManager.put(fontKeys.get(i), new FontUIResource(base.deriveFont(base.getSize2D() * scale)));
		}
	}

	/** Escape hides the dialog. */
	public static void decorate(final JDialog dialog) {
		decorate(dialog, new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
	}

	/** Escape runs the given cancel action. */
	public static void decorate(JDialog dialog, Action cancelAction) {
		dialog.getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke("ESCAPE"),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Reinstalls the UI of the dialog's components, so they take up the fonts UIManager holds
		// now.
		SwingUtilities.updateComponentTreeUI(dialog);
	}

	/** The window to own a dialog opened from the component. */
	public static Window findOwner(Component c) {
		return WindowUtil.windowFor(c);
	}

}
