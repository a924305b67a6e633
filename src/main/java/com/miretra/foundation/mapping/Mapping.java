package com.miretra.foundation.mapping;

/**
 * How the cells of a levelized structure map correspond to the items of the model it shows.
 */
public interface Mapping {
}
