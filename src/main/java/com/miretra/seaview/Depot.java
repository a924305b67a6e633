package com.miretra.seaview;

import com.miretra.util.StreamUtil;
import com.miretra.util.properties.ElementProperties;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * A named project inside a repository, holding a sorted list of snapshots.
 * Each snapshot is read from a "snapshot" child of the depot's element.
 */
public class Depot implements Comparable {
	
	public static String ARCH_FILE_NAME = "arch.hpx";
	public static String SPEC_FILE_NAME = "spec.hpx";
	public static String ACTIONS_FILE_NAME = "actions.hpx";
	
	private final Repository repository;
	final Element element;

	private final String name, dir;
	/**
	 * "default", in any case, means no explicit baseline; the baseline is then taken from the
	 * snapshot list.
	 */
	private String baselineLabel = "default";
	
	private final List<Snapshot> snapshots = new ArrayList();
	
	public Depot(Repository repository, Element element) {
		this.repository = repository;
		this.element = element;
		ElementProperties aElement = new ElementProperties(element);

		this.name = aElement.getRequiredAttribute("name");
		this.dir = aElement.getRequiredAttribute("dir");

		if (aElement.getAttribute("baselineSnapshot") != null) {
			this.baselineLabel = aElement.getAttribute("baselineSnapshot");
		}

		refresh();
	}

	/**
	 * @return Returns the baseline snapshot label.
	 */
	public String getBaseLineLabel() {

		//  If someone has not specified an alternate label, set it as most recent before this snapshot.
		if (this.baselineLabel.equalsIgnoreCase("default")) {
			
			// Index 0 is the latest after sorting, so this picks position 1, the next one in sort
			// order. With fewer than two snapshots there is no such one, and null is returned. The
			// label is stored, so later calls return it even after refresh.
			if (this.getNumSnapshots() < 2) {
				return null;
			}
			Snapshot snap = this.getSnapshotAt(this.indexOf(this.getLatestSnapshot()) + 1);
			
			this.baselineLabel = snap.getLabel();
			
		}
		
		return this.baselineLabel;
	}

	/**
	 * @return Returns the default baseline snapshot, or null if there is none.
	 */
	public Snapshot getDefaultBaseLineSnapshot() {
		//  If there is only one snap, there is no default baseline.  
		if (this.getNumSnapshots() < 2) {
			// With zero or one snapshot there is nothing to compare against.
			return null;
		}
		
		Snapshot snap = null;
		
		//  If someone has not specified an alternate label, set it as most recent before this snapshot.
		if (this.baselineLabel.equalsIgnoreCase("default")) {
			
			// Only the "default" case selects a snapshot here; with an explicit label snap stays
			// null.
			snap = this.getSnapshotAt(this.indexOf(this.getLatestSnapshot()) + 1);
		}

		return snap;
	}
	
	/**
	 * @return Returns true if we have a baseline.
	 */
	public boolean hasMoreThanOneSnapshot() {
		return this.getSnapshots().size() > 1;
	}
	
	/**
	 * Refresh all snapshots and sort them.
	 */
	public synchronized void refresh() {
		snapshots.clear();
		for (Iterator it = element.getChildren("snapshot").iterator(); it.hasNext();)
			snapshots.add(new Snapshot(this, (Element) it.next()));
		// Sorting puts the latest snapshot at index 0. getLatestSnapshot, getLatestGoodSnapshot,
		// asElement and suggestLabel all rely on that order.
		Collections.sort(snapshots);
	}
	
	/**
	 * WARNING: will not reflect latest changes to repository.xml unless refresh called.
	 */
	public final Snapshot getLatestSnapshot() {
		return snapshots != null && snapshots.size() > 0 ? snapshots.get(0) : null;
	}

	/**
	 * @return the most recent snapshot that has not been explicitly flagged as bad
	 */
	public final Snapshot getLatestGoodSnapshot() {
		if (snapshots != null && snapshots.size() > 0)
			for (int i = 0; i < snapshots.size(); i++) {
				// Walks in sorted order, so the first good one is the most recent good one.
				Snapshot si = getSnapshotAt(i);
				if (si.isGood())
					return si;
			}
		return null;
	}
	
	/**
	 * @return the snapshot with the given label, or null if no such label
	 */
	public final Snapshot getSnapshotByLabel(String label) {
		if (snapshots != null && snapshots.size() > 0)
			for (int i = 0; i < snapshots.size(); i++) {
				Snapshot si = getSnapshotAt(i);
				if (si.getLabel().equals(label))
					return si;
			}
		return null;
	}

	
	/**
	 * Returns the repository holding this project.
	 */
	public final Repository getRepository() {
		return this.repository;
	}
	
	/**
	 * Returns this project's name as read at repository level.
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Returns the number of snapshots of this project.
	 */
	public final int getNumSnapshots() {
		return this.snapshots.size();
	}
	
	/**
	 * See {@link #getNumSnapshots()}.
	 */
	public final Snapshot getSnapshotAt(int i) {
		return snapshots.get(i);
	}
	
	/**
	 * @return the index of this snapshot.
	 */
	public final int indexOf(Snapshot snapshot) {
		return this.snapshots.indexOf(snapshot);
	}
	
	/**
	 * Removes the given snapshot from this depot.  
	 * @param snapshot  The snapshot to remove.  
	 * @return true if the snapshot was removed.  
	 */
	public final boolean remove(Snapshot snapshot) {

		// First delete from the XML document.
		List snaps = this.element.getChildren();
		Element toRemove = null;
		for (int i = 0; i < snaps.size(); i++) {
			// Checks every child, not only "snapshot" ones. A match needs both the label and the
			// location attribute to equal the snapshot's label and cache key.
			Element snapElement = (Element) snaps.get(i);
			String snapLabel = snapElement.getAttributeValue("label");
			String snapUrl = snapElement.getAttributeValue("location");

			if (snapshot.getLabel().equals(snapLabel)
					&& snapshot.getCacheKey().equals(snapUrl)) {
				toRemove = snapElement;
				break;
			}
		}

		if (toRemove != null) {
			// The list entry is removed only when a matching XML element was found. A snapshot
			// without one stays listed and false is returned.
			this.element.getChildren().remove(toRemove);

			// Then remove from the list.
			return this.snapshots.remove(snapshot);
		}

		return false;
	}
	
	/**
	 * @param label (case sensitive)
	 * @return the snapshot with the given label, or null if no such label
	 * "(most recent)" is a special case
	 */
	public final Snapshot findSnapshotByLabel(String label) {
		if (null != label) {
			// Only this marker ignores case; all other labels must match exactly.
			if (label.equalsIgnoreCase("(most recent)"))
				return getLatestSnapshot();
			else {
				for (int i=0; i < getNumSnapshots(); i++) {
					if (getSnapshotAt(i).getLabel().equals(label)) {
						return getSnapshotAt(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the snapshot with the given date, or null if no such date
	 */
	public final Snapshot findSnapshotByDate(Date date) {
		for (int i=0; i < getNumSnapshots(); i++) {
			if (getSnapshotAt(i).getDate().equals(date)) {
				return getSnapshotAt(i);
			}
		}
		return null;
	}
	
	/**
	 * Read-only view over the live list, so it changes after refresh or addSnapshot.
	 */
	public final List getSnapshots() { return Collections.unmodifiableList(snapshots); }
	
	@Override
	public final int compareTo(Object o) {
		// Depots order by name; any non-Depot argument is treated as greater than this depot.
		return (o instanceof Depot) ? getName().compareTo(((Depot) o).getName()) :
			-1;
	}
	
	/**
	 * Gets a copy of the XML element backing this depot.
	 */
	public final Element asElement() {
		// Works on a clone so the "snapshots" and "latest" attributes never end up in the backing
		// element.
		Element c = XmlUtil.cloneElement(this.element);
		XmlUtil.setAttribute(c, "snapshots", getSnapshots().size());
		if (getNumSnapshots() > 0) {
			XmlUtil.setAttribute(c, "latest", getSnapshotAt(0).getLabel());
		}
		return c;
	}
	
	/**
	 * URL of the spec file of this depot in the repository.
	 */
	public final URL getSpecURL() {
		StringBuffer buf = new StringBuffer(this.repository.getURL().toString());
		// Avoids a doubled slash: "file:/repo/" and "file:/repo" with dir "p" both give
		// "file:/repo/p/spec.hpx".
		if (buf.charAt(buf.length() - 1) != '/') {
			buf.append("/"); 
		}
		buf.append(this.dir).
			append("/").
			append(SPEC_FILE_NAME);
		
		try {
			return new URL(buf.toString());
		} catch (MalformedURLException e) {
			// dir comes from the required "dir" attribute, so a bad value surfaces here as an
			// unchecked exception.
			throw new RuntimeException("Error creating relative URL " + buf);
		}
	}
	
	public final URL getDiagramsURL() {
		StringBuffer buf = new StringBuffer(this.repository.getURL().toString());
		if (buf.charAt(buf.length() - 1) != '/') {
			buf.append("/"); 
		}
		buf.append(this.dir).
			append("/").
			append(ARCH_FILE_NAME);
		
		try {
			return new URL(buf.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException("Error creating relative URL " + buf);
		}
	}
		
	public final URL getActionsURL() {
		StringBuffer buf = new StringBuffer(this.repository.getURL().toString());
		if (buf.charAt(buf.length() - 1) != '/') {
			buf.append("/"); 
		}
		buf.append(this.dir).
			append("/").
			append(ACTIONS_FILE_NAME);
		
		try {
			return new URL(buf.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException("Error creating relative URL " + buf);
		}
	}
	
	/**
	 * Opens a stream to read the spec file.
	 * Return null if it does not exist.
	 */
	public final InputStream getSpecReadStream() {
		// Stored files are deflate-compressed. A missing file yields null because the read is
		// opened as optional.
		return inflateDiagramsStream(
			this.repository.openRepositoryStream(this.dir + "/" + SPEC_FILE_NAME, true));
	}
	
	/**
	 * Opens a stream to read the diagrams file inside the repository.<br/>
	 * Return null if it does not exist.
	 */
	public final InputStream getDiagramsReadStream() {
		return inflateDiagramsStream(
			this.repository.openRepositoryStream(this.dir + "/" + ARCH_FILE_NAME, true));
	}
	private final InputStream inflateDiagramsStream(InputStream in) {
		if (in != null)
			in = new InflaterInputStream(in);
		return in;
	}
	
	public final OutputStream getSpecWriteStream() {
		return getDeflaterOutputStream(
			this.repository.createRepositoryStream(this.dir + "/" + SPEC_FILE_NAME));
	}
	
	/**
	 * Opens a stream to write the diagrams file inside the repository.
	 */
	public final OutputStream getDiagramsWriteStream() {
		return getDeflaterOutputStream(
			this.repository.createRepositoryStream(this.dir + "/" + ARCH_FILE_NAME));
	}

	public final InputStream getActionsReadStream() {
		return inflateActionsStream(
			this.repository.openRepositoryStream(this.dir + "/" + ACTIONS_FILE_NAME, true));
	}
	private final InputStream inflateActionsStream(InputStream in) {
		if (in != null)
			in = new InflaterInputStream(in);
		return in;
	}
	
	public final OutputStream getActionsWriteStream() {
		return getDeflaterOutputStream(
			this.repository.createRepositoryStream(this.dir + "/" + ACTIONS_FILE_NAME));
	}

	public static final OutputStream getDeflaterOutputStream(OutputStream ops) {
		// The compressed data is only complete once the returned stream is closed or finished.
		return new DeflaterOutputStream(ops);
	}

	/**
	 * Creates a parser that does not resolve external entities or DTDs.
	 */
	private static SAXBuilder createParser() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
	
	/**
	 * Returns this depot's actions as a JDOM element.<br/>
	 * Returns null if the depot does not have an actions file.
	 */
	public final Element getActionsAsElement() {
		InputStream is = null;
		try {
			is = getActionsReadStream();
			
			// May be null, see getActionsReadStream
			return is == null ? null : 
				createParser().build(is).getRootElement();
			
		} catch (org.jdom2.JDOMException | java.io.IOException e) {
			throw new IllegalStateException("Cannot read the actions of depot " + getName(), e);
		} finally {
			// Runs even when parsing throws, so the stream is always released.
			StreamUtil.close(is);
		}
	}
	
	/**
	 * Returns the spec file of this depot as a JDOM {@link Element}.
	 */
	public final Element getSpecAsElement() {
		InputStream is = null;
		try {
			is = getSpecReadStream();
			return getInputStreamAsElement(is);
		} finally {
			StreamUtil.close(is);
		}
	}
	
	public final Element getDiagramsAsElement() {
		InputStream is = null;
		try {
			is = getDiagramsReadStream();
			return getInputStreamAsElement(is);
		} finally {
			StreamUtil.close(is);
		}
	}
	
	public final Element getInputStreamAsElement(InputStream is) {
		try {
			return (is == null) ? 
				null : createParser().build(is).getRootElement();
		} catch (org.jdom2.JDOMException | java.io.IOException e) {
			throw new IllegalStateException("Cannot read a file of depot " + getName(), e);
		} finally {
			StreamUtil.close(is);
		}
	}
	
	/**
	 * This method returns the number of enforcing arch groups. This is for statistics replacing 
	 * 'diagrams' with 'enforced architectures'.
	 */
	public final int getNumberOfDiagrams() {
		// Counts only "grid" children whose enforce attribute parses as true, e.g. "true" or
		// "TRUE". Any failure while reading or parsing keeps the count reached so far, usually 0.
		int diagramsToCount = 0;
		try {
			Element e = getDiagramsAsElement();
			if (e != null) {
				List groups = e.getChildren("grid");
				for (int i=0; groups != null && i<groups.size(); i++) {
					Element ei = (Element)groups.get(i);
					String enforce = ei.getAttributeValue("enforce");
					if (enforce != null && Boolean.valueOf(enforce).equals(Boolean.TRUE)) {
						diagramsToCount += 1;
					}
				}
			}
			
		} catch (Exception e) {
		}
		
		return diagramsToCount;
	}
	
	/**
	 * Returns the name of this depot.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns the path in the repository.
	 */
	public String getPath() {
		return this.dir;
	}
	
	/**
	 * Adds to this depot a new snapshot associated with the given label and
	 * location.<br/>
	 * See also {@link #remove}.
	 */
	Snapshot addSnapshot(String label, Date date, File to) {
		// Add to XML 
		Element snap = new Element("snapshot");
		XmlUtil.setAttribute(snap, "label", label);
		// Only the file name is kept, not its directory.
		XmlUtil.setAttribute(snap, "location", to.getName());
		XmlUtil.setAttribute(snap, "timestamp", Snapshot.formatDate(date));
		
		// The version attribute is optional; any failure just leaves it out.
		try { XmlUtil.setAttribute(snap, "version", this.repository.langPack.getTaskMonitor().getVersion()); } catch (Exception e) { }
		
		// The new snapshot is appended unsorted, so it is not at index 0 and getLatestSnapshot
		// does not return it until refresh sorts the list.
		Snapshot s = new Snapshot(this, snap);

		// Add to the list of snapshots of this depot
		this.snapshots.add(s);
		
		// Add to the element that represents this depot
		this.element.getChildren().add(snap);
		
		return s;
	}

	public String suggestLabel() {

		// Based on the latest snapshot's label, at index 0.
		String last = snapshots.size() == 0 ? 
				null : this.getSnapshotAt(0).getLabel();

		if ( last == null ||  last.trim().length() == 0)
			return "1.0.0";

		// Increments the trailing digit run. "1.0.9" gives "1.0.10", and "v007" gives "v8" because
		// leading zeros are lost. "beta" gives "beta_2", and no label gives "1.0.0".
		char[] arr = last.trim().toCharArray();

		// find digits start?
		int digitsStart = -1;
		int ndx = arr.length - 1;
		while (ndx >= 0 && Character.isDigit(arr[ndx])) {
			digitsStart = ndx; ndx --;
		}

		StringBuffer sb = new StringBuffer();
		if (digitsStart == -1) {

			// there were no digits, append _2
			sb.append(last).append("_2");

		} else {

			// get the digits and increment
			String digits = last.substring(digitsStart);

			// A digit run beyond the long range throws NumberFormatException.
			long l = Long.parseLong(digits);
			l = l + 1;

			sb.append(last.substring(0, digitsStart));
			sb.append(l);
		}

		return sb.toString();
	}

}
