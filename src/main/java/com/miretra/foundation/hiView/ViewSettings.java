/*
 * Supplies exclusion patterns; ViewFactory.prepare copies them and treats a null list as none.
 */
package com.miretra.foundation.hiView;

import java.util.List;

/**
 * Settings for building a view: the qualified-name patterns to leave out.
 */
public interface ViewSettings {

	List<String> getExcluded();
}
