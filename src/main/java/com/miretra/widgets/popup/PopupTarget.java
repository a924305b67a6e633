package com.miretra.widgets.popup;

/**
 * An item a popup menu can be shown for (e.g. the node of a tree under the mouse). Contributors
 * that fill their menus for the item alone take it through
 * {@link PopupContributor#populate(javax.swing.JPopupMenu, PopupTarget)}.
 */
public interface PopupTarget {
}
