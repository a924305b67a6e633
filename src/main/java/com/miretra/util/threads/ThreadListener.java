/*
 * Callbacks from a ListenableThread: a start, any number of messages, then failed, cancelled or
 * completed.
 */
package com.miretra.util.threads;

/**
 * Told what becomes of a {@link ListenableThread}.
 */
public interface ThreadListener {

	void threadStarted(ListenableThread t);

	void threadMessage(ListenableThread t, String message);

	void threadFailed(ListenableThread t, Throwable error);

	void threadCancelled(ListenableThread t);

	void threadCompleted(ListenableThread t);
}
