package com.miretra.foundation.notation;

/**
 * A note placed on a diagram beside its items; visitors of a diagram meet it as an item.
 */
public interface Notation {
}
