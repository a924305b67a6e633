package com.miretra.foundation.action;

/**
 * Something that can take part in a restructuring session (a seeker whose findings can be acted
 * on).
 */
public interface RestructureContext {
}
