/*
 * Exposes the AWT component that holds the view, so callers can place or query it.
 */
package com.miretra.seaview.views;

import java.awt.Component;

/**
 * What shows a view: the component holding it.
 */
public interface Viewer {

	Component getViewComponent();
}
