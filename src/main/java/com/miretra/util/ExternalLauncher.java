/*
 * Splits a command string into arguments and starts the process with this program's standard
 * streams, without waiting for it to finish. Any failure to start becomes an error dialog over the
 * parent component.
 */
package com.miretra.util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Starts an external program from a command line (split at blanks; double quotes keep a part
 * together). A failure to start is shown to the user.
 */
public class ExternalLauncher {

	public static void launch(Component parent, String command) {
		try {
			new ProcessBuilder(split(command)).inheritIO().start();
		} catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(parent, "Could not run " + command + "\n" + e.getMessage(), "Launch",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	static List<String> split(String command) {
		List<String> parts = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (char c : command.toCharArray()) {
			// A quote only toggles quoting and is itself dropped, so the command a "b c" d splits
			// into a, b c and d.
			if (c == '"')
				quoted = !quoted;
			else if (c == ' ' && !quoted) {
				// A run of blanks yields no empty arguments, because an empty buffer is never
				// added.
				if (cur.length() > 0)
					parts.add(cur.toString());
				cur.setLength(0);
			} else
				cur.append(c);
		}
		if (cur.length() > 0)
			parts.add(cur.toString());
		return parts;
	}
}
