package com.miretra.util;

import java.util.LinkedHashMap;

/**
 * Named parameters of a model context, in the order they were set.
 */
public class ParameterSet extends LinkedHashMap<String, Object> {
}
