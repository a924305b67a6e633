package com.miretra.util.source;

/**
 * Where a model's content comes from (a project, a snapshot...).
 */
public interface Source {
}
