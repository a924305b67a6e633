/*
 * OptionsFile loads options from a file, and a missing file gives empty options. Options hold
 * values and named sections. An Optionable passed to addOptionable is asked to save its state when
 * the options are saved and to restore it when it is added to loaded options.
 */
package com.miretra.util.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionsFileTest {

	@TempDir
	Path dir;

	/** A pane keeping its tab size, as the source panes do. */
	static class Pane implements Optionable {
		/**
		 * The starting tab size of 4 is also the default that restore falls back to.
		 */
		int tabSize = 4;

		@Override
		public void save(Options options) {
			options.getOptions("java-source-pane").setInt("tab-size", tabSize);
		}

		@Override
		public void restore(Options options) {
			tabSize = options.getOptions("java-source-pane").getInt("tab-size", 4);
		}
	}

	@Test
	void savedOptionsLoadBackWithSectionsAndOptionables() throws Exception {
		// The "sub" folder does not exist yet, so saving has to create it before the reload can
		// find the file.
		File file = new File(dir.toFile(), "sub/app.options");
		Options options = new OptionsFile(file).load();
		options.getOptions("check-for-updates").setBoolean("on-startup", false);
		// The backslashes and the space check that path text survives the save unchanged.
		options.setString("last-file", "C:\\work\\a b.hsp");
		Pane pane = new Pane();
		options.addOptionable(pane);
		// The tab size changes after the pane is added, and 2 comes back later, so the pane is
		// read when save runs, not when it is added.
		pane.tabSize = 2;
		options.save();

		Options loaded = new OptionsFile(file).load();
		assertFalse(loaded.getOptions("check-for-updates").getBoolean("on-startup", true));
		assertEquals("C:\\work\\a b.hsp", loaded.getString("last-file"));
		Pane restored = new Pane();
		// Adding the pane to the loaded options restores its tab size with no further call.
		loaded.addOptionable(restored);
		assertEquals(2, restored.tabSize);
	}

	@Test
	void missingFileGivesEmptyOptionsAndDefaults() {
		Options options = new OptionsFile(new File(dir.toFile(), "none")).load();
		assertNull(options.getString("x"));
		// A missing key returns the default that is passed in.
		assertTrue(options.getBoolean("x", true));
		options.setString("n", "not a number");
		// A value that cannot be parsed as a number falls back to the default of 7.
		assertEquals(7, options.getInt("n", 7));
	}
}
