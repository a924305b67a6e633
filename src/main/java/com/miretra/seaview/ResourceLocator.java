/*
 * Locates one named file of a snapshot and reaches it through the repository that owns the
 * snapshot's depot, to read it raw or as XML, or to write it, optionally deflated. Every stream
 * goes through the repository's methods, using the snapshot's relative path joined with the name.
 */
package com.miretra.seaview;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of a snapshot in its repository (e.g. "xb.hsx", "xs-offenders.hsx"), found below the
 * repository by the snapshot's relative path.
 */
public class ResourceLocator implements SnapshotComponent {

	private final Snapshot snapshot;

	private final String name;

	public ResourceLocator(Snapshot snapshot, String name) {
		this.snapshot = snapshot;
		this.name = name;
	}

	public Snapshot getSnapshot() {
		return snapshot;
	}

	public String getName() {
		return name;
	}

	/** The path of the file below the repository. */
	public String getPath() {
		// Example: relative path "d/s1" and name "xb.hsx" give "d/s1/xb.hsx".
		return snapshot.getRelativePath() + "/" + name;
	}

	/** Opens the file; null when optional and the repository lacks it. */
	public InputStream openStream(boolean optional) {
		return snapshot.getDepot().getRepository().openRepositoryStream(getPath(), optional);
	}

	/** Opens the file; fails when the repository lacks it. */
	public InputStream openStream() {
		// How a missing file fails here is up to the repository; a web repository throws
		// UncheckedIOException.
		return openStream(false);
	}

	/**
	 * Opens the file.
	 *
	 * @throws FileNotFoundException when the repository lacks it
	 */
	public InputStream open() throws FileNotFoundException {
		// Asks for an optional stream and turns a null into a checked FileNotFoundException that
		// names the path.
		InputStream in = openStream(true);
		if (in == null) {
			throw new FileNotFoundException(getPath());
		}
		return in;
	}

	/**
	 * The file read as an XML document.
	 *
	 * @throws com.miretra.util.xml.XmlException when the repository lacks it or it is no XML
	 */
	public org.jdom2.Document getDocument() {
		// The stream is closed whether or not parsing succeeds; read and parse errors both become
		// XmlException, with the path in the message.
		try (InputStream in = open()) {
			return new org.jdom2.input.SAXBuilder().build(in);
		} catch (java.io.IOException | org.jdom2.JDOMException e) {
			throw new com.miretra.util.xml.XmlException("Cannot read " + getPath() + ": " + e.getMessage());
		}
	}

	/** Creates (or replaces) the file in the repository, as plain content like {@link #open()} reads. */
	public OutputStream getOutputStream() {
		return snapshot.getDepot().getRepository().openEntryOutputStream(this);
	}

	/** Creates the file; compress deflates the content (as the depot's diagram and action files). */
	public OutputStream getOutputStream(boolean compress) {
		OutputStream out = getOutputStream();
		return compress ? Depot.getDeflaterOutputStream(out) : out;
	}

	@Override
	public String toString() {
		return getPath();
	}
}
