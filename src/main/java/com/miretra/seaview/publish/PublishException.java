/*
 * An unchecked exception carrying only a message, thrown when a snapshot publish cannot go on.
 */
package com.miretra.seaview.publish;

/**
 * A snapshot publish that cannot go on, such as a file the snapshot must archive that is missing.
 */
public class PublishException extends RuntimeException {

	public PublishException(String message) {
		super(message);
	}
}
