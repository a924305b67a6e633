package com.miretra.util.files;

/**
 * Something the user opens from a file, such as a project or snapshot.
 */
public interface FileResource {
}
