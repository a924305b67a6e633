package com.miretra.seaview.browser.common.notables;

/**
 * A seeker of the architecture's integrity (its violations and the like). The notables windowlet
 * resets every such seeker when the structure changes, and while a global context is open it
 * shows the first of them in place of the seeker chosen before.
 */
public abstract class IntegrityNotablesSeeker extends BaseNotablesSeeker {
}
