package com.brivimex.api;

/**
 * The running command server as the first generation of command handlers names it: its port, and
 * stopping it.
 */
public interface ServerContext extends ServerLifecycle {
}
