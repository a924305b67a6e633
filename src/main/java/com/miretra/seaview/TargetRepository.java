/*
 * Gives a single way to get at the Repository that a publish target stands for.
 */
package com.miretra.seaview;

/**
 * A repository the batch publisher publishes into: a local folder ({@link LocalTargetRepository}) or a web
 * repository ({@link RemoteTargetRepository}).
 */
public interface TargetRepository {

	Repository getRepository();
}
