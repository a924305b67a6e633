/*
 * Exposes a running application's frame and a store of attributes that can be keyed by any object.
 */
package com.miretra.widgets.filepicker;

import javax.swing.JFrame;

/**
 * What hosts a running application: its frame and its named attributes.
 */
public interface ApplicationHost {

	JFrame getFrame();

	Object getAttribute(Object id);

	void putAttribute(Object id, Object value);
}
