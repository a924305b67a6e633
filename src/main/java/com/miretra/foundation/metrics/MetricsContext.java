package com.miretra.foundation.metrics;

/**
 * The metrics kept up to date while restructuring actions are applied to a view. Callers that
 * need no metrics kept pass null; no caller asks anything of it yet.
 */
public interface MetricsContext {
}
