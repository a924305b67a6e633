package com.miretra.util.rules;

/**
 * Something configuration rules apply to.
 */
public interface RuleTarget {
}
