/*
 * Callbacks fired when a repository location is added or removed.
 */
package com.miretra.assemblies.seaview.any;

public interface ProjectListener {
    public void onAdded(RepositoryLocation location);
    public void onRemoved(RepositoryLocation location);
}
