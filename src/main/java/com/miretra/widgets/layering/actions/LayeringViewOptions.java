/*
 * Holds the display switches that a layering diagram view reads when it draws: the name style, and
 * whether dependencies, icons, names, violations, overrides and buttons are shown. Each setting is
 * a plain field with a getter and a setter. The setters do no checks and send no change
 * notification, so a view that caches sizes has to be told to refresh by other code.
 */
package com.miretra.widgets.layering.actions;

import java.awt.Font;

/**
 * What a diagram view shows: names or patterns, cropped names, compressed layers, icons, greyed
 * unassociated cells, violations, overrides, expand/collapse buttons, and which dependencies.
 */
public class LayeringViewOptions {

	/** No dependencies are shown. */
	public static final int DEPENDENCIES_NONE = 0;
	/** All dependencies are shown. */
	public static final int DEPENDENCIES_ALL = 1;
	/** The dependencies of the selected cells are shown. */
	public static final int DEPENDENCIES_SELECTED = 2;

	/**
	 * A Font style value, a combination of Font.PLAIN, Font.BOLD and Font.ITALIC; it starts as
	 * plain.
	 */
	private int nameStyle = Font.PLAIN;
	private boolean mouseoverDependencies = true;
	/**
	 * One of the three DEPENDENCIES_ constants; it starts at DEPENDENCIES_NONE, and the setter
	 * stores any int it is given.
	 */
	private int dependencyMode = DEPENDENCIES_NONE;
	private boolean expandCollapseButtons = true;
	private boolean showIcons = true;
	private boolean showNames = true;
	/**
	 * Off by default, as are cropNames and compressVertical; every other switch starts on.
	 */
	private boolean grayOut = false;
	private boolean showViolations = true;
	private boolean showOverrides = true;
	private boolean cropNames = false;
	private boolean compressVertical = false;

	/**
	 * The font style (a {@link Font} style) of the cell names.
	 */
	public int getNameStyle() {
		return nameStyle;
	}

	public void setNameStyle(int nameStyle) {
		this.nameStyle = nameStyle;
	}

	public boolean isMouseoverDependencies() {
		return mouseoverDependencies;
	}

	public void setMouseoverDependencies(boolean b) {
		this.mouseoverDependencies = b;
	}

	/**
	 * Which dependencies are shown: {@link #DEPENDENCIES_NONE}, {@link #DEPENDENCIES_ALL} or
	 * {@link #DEPENDENCIES_SELECTED}.
	 */
	public int getDependencyMode() {
		return dependencyMode;
	}

	public void setDependencyMode(int mode) {
		this.dependencyMode = mode;
	}

	public boolean isExpandCollapseButtons() {
		return expandCollapseButtons;
	}

	public void setExpandCollapseButtons(boolean b) {
		this.expandCollapseButtons = b;
	}

	public boolean isShowIcons() {
		return showIcons;
	}

	public void setShowIcons(boolean b) {
		this.showIcons = b;
	}

	/**
	 * Whether cells show their names (else their patterns).
	 */
	public boolean isShowNames() {
		return showNames;
	}

	public void setShowNames(boolean b) {
		this.showNames = b;
	}

	public boolean isGrayOut() {
		return grayOut;
	}

	public void setGrayOut(boolean b) {
		this.grayOut = b;
	}

	public boolean isShowViolations() {
		return showViolations;
	}

	public void setShowViolations(boolean b) {
		this.showViolations = b;
	}

	public boolean isShowOverrides() {
		return showOverrides;
	}

	public void setShowOverrides(boolean b) {
		this.showOverrides = b;
	}

	/**
	 * Whether long names are cropped, which compresses the diagram horizontally.
	 */
	public boolean isCropNames() {
		return cropNames;
	}

	/**
	 * Writes cropNames, the field isCropNames reads, so horizontal compression and name cropping
	 * are one setting.
	 */
	public void setCompressHorizontal(boolean b) {
		this.cropNames = b;
	}

	public boolean isCompressVertical() {
		return compressVertical;
	}

	public void setCompressVertical(boolean b) {
		this.compressVertical = b;
	}
}
