/*
 * Exposes the command server's port and stopped state, and a way to stop it.
 */
package com.brivimex.api;

/**
 * The running command server as its handlers see it: its port, and stopping it.
 */
public interface ServerLifecycle {

	int getPort();

	boolean isStopped();

	void stop() throws Exception;
}
