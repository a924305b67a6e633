package com.miretra.foundation.layering;

/**
 * Supplies the name patterns of a language edition's items (see
 * com.miretra.seaview.StudioHost#getPatternProvider()).
 */
public interface PatternProvider {

	/** The separator of the parts of a hierarchical name, e.g. '.' in "com.app.ui". */
	char getHStringSeparator();
}
