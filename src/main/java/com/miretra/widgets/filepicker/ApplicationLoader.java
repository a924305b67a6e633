/*
 * Makes sure a context has a frame once it is loaded. If none is set, a frame titled by the
 * application, or untitled when there is no application, is made and stored in the context.
 */
package com.miretra.widgets.filepicker;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Loads the application of a context: gives it its main frame, titled by the application, unless
 * the context has one already.
 */
public class ApplicationLoader {

	private final ApplicationContext context;

	public ApplicationLoader(ApplicationContext context) {
		this.context = context;
		if (context.getFrame() == null) {
			Application app = context.getApplication();
			JFrame frame = new JFrame(app != null ? app.getTitle() : "");
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			context.setFrame(frame);
		}
	}

	public ApplicationContext getContext() {
		return context;
	}
}
