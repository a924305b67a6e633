package com.miretra.foundation.targets;

/**
 * A value under the mouse that is itself the target of an action, rather than a view node to be
 * resolved.
 */
public interface TargetWrapper {
}
