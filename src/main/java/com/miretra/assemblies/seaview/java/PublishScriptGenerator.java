/*
 * Holds the state a publish-script wizard fills in and turns it into an XML script file. The
 * constructor loads the "publisher" preference options and the last seek root. Any failure there
 * is ignored, leaving those fields null. writeScript emits a root element named from the brand
 * abbreviation, language and flavor values, and a project element. That element gets one classpath
 * child per SnapshotEntry in entries. writeScript then writes the file and saves the seek root and
 * script path back to the preferences.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.util.properties.Options;
import com.miretra.util.xml.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

class PublishScriptGenerator {
	File seekRoot;			
	List entries;
	File scriptFile;
	String projectName;
	boolean externalsHidden;
	boolean publishRequested;
	Options publisherOptions;
	
	final JProjectFactory owner;
	
	PublishScriptGenerator(JProjectFactory owner) {
		this.owner = owner;
		entries = new ArrayList();		
		
		try {
			publisherOptions = getBrowserController().getApplication().getPreferences()
					.getOptions("publisher");
			String dirName = publisherOptions.getValue("seek-root");					
			seekRoot = new File(dirName);
		} catch (Exception e) {
			// ignore
		}		
	}
	
	void writeScript() {
		Element root = new Element(Branding.getBrand().getAbbrevName() + "-snapshots");
		XmlUtils.setValue(root, "language", "java");
		XmlUtils.setValue(root, "flavor", "j2se");
		
		Element projectEl = XmlUtils.addChild(root, "project");
		XmlUtils.setValue(projectEl, "name", projectName);
		
		for (int i=0; i < entries.size(); i++) {
			SnapshotEntry entry = (SnapshotEntry) entries.get(i);			
			// Each entry gets fresh settings carrying only its classpath and a detail flag, so
			// nothing leaks from one entry into the next.
			BytecodeProjectSettings tempSettings = new BytecodeProjectSettings(owner.languagePack);
			tempSettings.setClasspath(entry.getClasspath());
			tempSettings.setDetailMode(!externalsHidden);

			projectEl.getChildren().add(
					tempSettings.writeClasspath(entry.getLabel(), entry
							.getLocation(), null, false));
		}
				
		try {
			FileOutputStream fos = new FileOutputStream(scriptFile);
			try {
			XmlUtils.outputter.output(root, fos);
			} finally {
				// The stream is closed and the preferences updated in the finally block, so both
				// happen even when output fails. Their own failures are swallowed so they cannot
				// replace the original exception.
				try {
					fos.close();
				} catch (Exception e) {}
				try {
					publisherOptions.setValue("seek-root", seekRoot.getAbsolutePath());
					publisherOptions.setValue("last-script", scriptFile.getAbsolutePath());				
				} catch (Exception e) {}
			}
		} catch (Exception ex) {
			// Checked exceptions, such as IOException from the stream, escape unchanged without a
			// throws clause on writeScript.
			throw sneakyThrow(ex);
		}			
	}
	
	BrowserController getBrowserController() {
		return owner.languagePack.getBrowserController();
	}

	/**
	 * rethrows the given exception unchanged, without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site, T is inferred as RuntimeException, so the compiler accepts the throw.
		// The returned type only exists so callers can write throw sneakyThrow(ex).
		throw (T) thrown;
	}
}
