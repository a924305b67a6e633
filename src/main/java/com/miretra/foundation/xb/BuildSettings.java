package com.miretra.foundation.xb;

/**
 * The settings a module gives the build of its models.
 */
public interface BuildSettings {
}
