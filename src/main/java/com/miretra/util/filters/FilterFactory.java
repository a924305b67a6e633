package com.miretra.util.filters;

import com.miretra.util.pattern.Rule;

/**
 * The rule kind that excludes or transformation lines of a language are written in.
 */
public interface FilterFactory extends Rule {
}
