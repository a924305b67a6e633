/*
 * Declares the two kinds a range can be measured as.
 */
package com.miretra.foundation.model;

/**
 * What a range measures: a count of things, or a ratio between counts.
 */
public enum RangeType {
	COUNT, RATIO
}
