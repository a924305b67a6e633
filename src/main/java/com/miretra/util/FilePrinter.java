/*
 * Sends a file to the printer. It prefers the desktop print action; otherwise it reads the whole
 * file as UTF-8 into a text area and prints that through Swing's print dialog.
 */
package com.miretra.util;

import java.awt.Desktop;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Prints a text file: through the desktop's print action where there is one, else as plain text
 * with the Swing print dialog. Failures are shown to the user.
 */
public class FilePrinter {

	public static void print(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.PRINT)) {
				Desktop.getDesktop().print(file);
			} else {
				JTextArea text = new JTextArea(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				text.print();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Could not print " + file + "\n" + e.getMessage(), "Print",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
