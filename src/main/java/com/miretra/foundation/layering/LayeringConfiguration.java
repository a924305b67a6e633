package com.miretra.foundation.layering;

/**
 * The layering of a project's settings as a task keeps it; every {@link LayeringSystem} is one.
 */
public interface LayeringConfiguration {
}
