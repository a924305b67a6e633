package com.miretra.util.config;

/**
 * The built-in configuration of a wizard: no settings beyond the defaults of its pages.
 */
public class DefaultConfiguration {
}
