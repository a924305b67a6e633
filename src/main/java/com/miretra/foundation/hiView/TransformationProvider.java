package com.miretra.foundation.hiView;

import com.miretra.util.pattern.ParsedLine;
import java.util.List;

/**
 * Supplies name transformation rules.
 */
public interface TransformationProvider {

	/** The name transformation rules. */
	List<ParsedLine> getTransformations();
}
