package com.miretra.seaview.browser;

import com.miretra.seaview.selection.Selection;

/**
 * The model items a composition view has selected, as the view hands them to its region (for the
 * actions and popups that work on the selection).
 */
public interface HiSelection extends Selection {

}
