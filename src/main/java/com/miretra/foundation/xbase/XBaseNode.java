package com.miretra.foundation.xbase;

import com.miretra.foundation.xb.KeyedEntity;

/**
 * A node of an XBase model used as a key; it is matched by its own key.
 */
public interface XBaseNode extends KeyedEntity {
}
