package com.miretra.foundation.layering;

/**
 * Supplies the name patterns of a language edition's items (see
 * com.miretra.seaview.StudioHost#getPatternProvider()).
 */
public interface PatternProvider {
}
