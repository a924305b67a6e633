package com.miretra.util.stats;

/**
 * Collects the statistics shown with the settings of a model's transformations.
 */
public class StatsCollector {
}
