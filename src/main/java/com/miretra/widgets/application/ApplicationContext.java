/*
 * Gives actions the window that owns the dialogs and pages they open.
 */
package com.miretra.widgets.application;

import java.awt.Window;

/**
 * The running application as the actions working for it see it: the window they open their
 * dialogs and pages over.
 */
public interface ApplicationContext {

	Window getWindow();
}
