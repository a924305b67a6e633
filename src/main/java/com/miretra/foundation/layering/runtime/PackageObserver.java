/*
 * Callback interface whose single method receives the package node whose structure changed.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.PackageNode;

/**
 * Told when the structure of a package has changed.
 */
public interface PackageObserver {

	void packageChanged(PackageNode pkg);
}
