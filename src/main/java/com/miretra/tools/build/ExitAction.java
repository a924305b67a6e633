/*
 * A menu action labelled Exit that ends the JVM at once with status 0. It answers only the NAME
 * key, compared ignoring case. It always reports itself enabled and ignores stored values and
 * listeners.
 */
package com.miretra.tools.build;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class ExitAction implements Action {

	@Override
	public void actionPerformed(ActionEvent e) {
		System.exit(0);

	}

	@Override
	public Object getValue(String key) {
		if(key.equalsIgnoreCase(Action.NAME)){
			return "Exit";
		}
		return null;
	}

	@Override
	public void putValue(String key, Object value) {

	}

	@Override
	public void setEnabled(boolean b) {

	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {

	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {

	}

}
