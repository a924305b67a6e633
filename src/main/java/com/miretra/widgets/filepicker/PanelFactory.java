package com.miretra.widgets.filepicker;

/**
 * Makes the settings panels of a language edition (see
 * com.miretra.seaview.StudioHost#getPanelFactory()).
 */
public interface PanelFactory {
}
