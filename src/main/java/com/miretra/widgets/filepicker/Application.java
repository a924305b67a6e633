/*
 * Gives the context the application's title, which ApplicationLoader uses to title the main frame.
 */
package com.miretra.widgets.filepicker;

/**
 * The application an {@link ApplicationContext} holds, as the context sees it.
 */
public interface Application {

	String getTitle();
}
