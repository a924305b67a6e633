/*
 * Exception used only to carry a payload out of a parse and stop it early.
 */
package com.miretra.util.xml;

/**
 * Thrown by a handler to stop a parse as soon as it has what it was looking for; the parse ends
 * with a SAXException carrying this, and so the payload.
 */
public class HandlerResult extends Exception {

	/**
	 * Transient, so the payload is dropped if the exception is serialized.
	 */
	private final transient Object payload;

	public HandlerResult(Object payload) {
		// No cause, suppression disabled and no stack trace captured, so throwing it stays cheap.
		super("handler result", null, false, false);
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}
}
