package com.miretra.seaview;

/**
 * The project a settings page checks the values it edits against (see
 * {@link com.miretra.seaview.browser.common.PatternsPanel#check}); a page checked on its own,
 * before its project exists, is given none.
 */
public interface ProjectContext {
}
