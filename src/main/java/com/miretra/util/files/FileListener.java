/*
 * Callback with one method, which receives the opened FileResource.
 */
package com.miretra.util.files;

/**
 * Told when a file resource has been opened.
 */
public interface FileListener {

	void fileOpened(FileResource file);
}
