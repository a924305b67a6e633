package com.miretra.foundation.xb;

/**
 * An element added to a model beside what its source holds; it always sits directly under the
 * root of a view.
 */
public interface Extension extends KeyedEntity {
}
