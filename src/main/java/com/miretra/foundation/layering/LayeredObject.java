package com.miretra.foundation.layering;

import java.awt.Font;

/**
 * Anything placed in a layering diagram (cells and their kin).
 */
public interface LayeredObject extends LayeringControlI {

	/** Font used to show highlighted objects. */
	Font HIGHLIGHT_FONT = new Font("Dialog", Font.BOLD, 12);
}
