package com.miretra.foundation.metadata;

/**
 * Descriptive data a layering system carries about itself (author, purpose, origin).
 */
public interface Metadata {
}
