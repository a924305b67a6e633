/*
 * A menu action labelled Help. getValue answers only the NAME key, ignoring case, and returns null
 * for any other key. The action is always enabled, and values and listeners passed to it are
 * dropped.
 */
package com.miretra.tools.build;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class HelpAction implements Action {

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public Object getValue(String key) {
		if(key.equalsIgnoreCase(Action.NAME)){
			return "Help";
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
