package com.miretra.seaview;

import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.metrics.CompositeMetric;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.metrics.ThresholdMetric;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.HostUtils;
import com.miretra.util.StreamUtil;
import com.miretra.util.model.ModelBase;
import com.miretra.util.xml.XmlUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * A repository is a collection of projects (depots) described by a
 * repository.xml file behind a URL. Each project consists of a set of snapshots.
 */
public abstract class Repository extends ModelBase {

	/**
	 * Context which this repository uses.
	 */
	protected final ModelContext langPack;

	/**
	 * List of depots.
	 */
	protected final List depots = new ArrayList();

	/**
	 * XS threshold metric read from repository.xml.
	 */
	private ThresholdMetric xsThresholdMetric;

	
	/** 
	 * The parsed repository.xml document.
	 */
	protected Document document;

	/**
	 * Shared by all repositories and configured once here, so a feature change affects every parse
	 * in this class.
	 */
	private static final SAXBuilder parser = new SAXBuilder();

	static {
		// Do not resolve external entities or DTDs in repository files
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	
	/**
	 * Constructor.
	 * @param langPack context of this repository.
	 */
	public Repository(ModelContext langPack) {
		super(false);
		this.langPack = langPack;
	}

	/**
	 * @return a URL identifying the repository.
	 */
	public abstract URL getURL();
	
	/**
	 * Returns a stream to read an item inside this repository.
	 * @param relPath - path relative to the repository root
	 * @param thisIsOptional true if the item may be missing
	 */
	protected abstract InputStream openRepositoryStream(String relPath, boolean thisIsOptional);
	
	/**
	 * Returns a stream to write an item inside this repository.
	 * @param relPath - path relative to the repository root
	 * @return output stream
	 */
	protected abstract OutputStream createRepositoryStream(String relPath);

	/**
	 * Reads repository.xml and rebuilds the list of depots.
	 */
	public final void refresh() {
		// The depot list is emptied first. If reading or parsing fails, it stays empty, the
		// previous document is kept, and the error is only logged.
		depots.clear();
		InputStream is = null;
		try {
			is = openRepositoryStream("repository.xml", false);
			// Makes each build use a fresh underlying SAX parser instead of reusing one from an
			// earlier call.
			parser.setReuseParser(false);
			Document doc = parser.build(is);
			this.document = doc;
			Element e = doc.getRootElement();
			
			// Init the default threshold metric.
			if (this.xsThresholdMetric == null) {
				this.xsThresholdMetric = parseThresholdMetric(
						XmlUtil.findChild(e, "xs-configuration")
				);
			}
			
			// Only "project" children become depots; they are then sorted by name.
			for (Iterator it = doc.getRootElement().getChildren("project").iterator(); it.hasNext();)
				depots.add(new Depot(this, (Element) it.next()));
			Collections.sort(depots);
		}
		
		catch (Exception e) {
			HeadwayLogger.logStackTrace(e);
		}
		
		finally {
			StreamUtil.close(is);
		}
	}
	
	private ThresholdMetric parseThresholdMetric(Element el) {
		
		List dps = new ArrayList();
		
		// The metric, scope and threshold children are read outside the try. A missing or
		// non-integer one aborts the whole refresh, while a failing registry lookup only drops
		// that entry with a warning.
		for (Element ce : el.getChildren("entry")) {
			String mn = XmlUtil.getChild(ce, "metric").getValue();
			String sn = XmlUtil.getChild(ce, "scope").getValue();
			int threshold = Integer.parseInt(XmlUtil.getChild(ce, "threshold").getValue().trim());
			
			try {
				Metric metric = new Metric(mn);
				Scope scope= langPack.getScopeResolver().lookup(sn);
				dps.add(new MetricThreshold(metric, threshold, scope));
			} catch (Exception ex) {
				HeadwayLogger.warning(ex.getMessage());
			}
		}
		
		CompositeMetric xsMetric = new CompositeMetric("XS", dps);
		// Wraps the composite of all kept entries with a threshold of 0.0.
		return new ThresholdMetric(xsMetric, 0.0);
	}
	
	/**
	 * See {@link #langPack}.
	 */
	public final ModelContext getLangPack() {
		return this.langPack;
	}
	
	
	/** @return the XS threshold metric defined for this repository. */
	public final ThresholdMetric getXSThresholdMetric() {
		// Stays null until a refresh has parsed repository.xml.
		if (this.xsThresholdMetric==null)
			throw new IllegalStateException("Repository does not have a threshold metric!");
		
		return this.xsThresholdMetric;
	}
	
	/** @return the XS metric defined for this repository. */
	public final CompositeMetric getXSMetric() {
		return (CompositeMetric) this.getXSThresholdMetric().getMetric();
	}
	
	/**
	 * Returns the number of depots in this repository.
	 */
	public final int getNumDepots() {
		return this.depots.size();
	}
	
	/**
	 * See {@link #getNumDepots}.
	 */
	public final Depot getDepotAt(int i) {
		return (Depot) this.depots.get(i);
	}

	/**
	 * @return the depot with given name, or null if not found.
	 */
	public final Depot findDepotByName(String name) {
		for (int i = 0; i < getNumDepots(); i++) {
			Depot d = getDepotAt(i);
			if (d.getName().equals(name))
				return d;
		}
		return null;
	}

	/**
	 * Same as {@link #findDepotByName}: the depot with the given name, or null.
	 */
	public final Depot getDepot(String name) {
		return findDepotByName(name);
	}

	/**
	 * Same as {@link #findDepotByName}: the depot with the given name, or null.
	 */
	public final Depot findDepot(String name) {
		return findDepotByName(name);
	}

	/**
	 * @return the position of this depot or -1 if not found.
	 */
	public final int indexOf(Depot depot) {
		// Identity comparison, unlike findDepotByName, which compares names.
		for (int i = 0; i < getNumDepots(); i++)
			if (depot == getDepotAt(i))
				return i;
		
		return -1;
	}
	
	/** Returns the JDOM document of repository.xml */
	public final Document asDocument() {
		return this.document;
	}
	
	/** Repositories are equal when their URLs are equal. */
	@Override
	public final boolean equals(Object o) {
		// URL.equals and URL.hashCode may resolve host names, so these can block on a network
		// lookup.
		if (o instanceof Repository)
			return getURL().equals(((Repository) o).getURL());
		else
			return false;
	}
	
	@Override
	public final int hashCode() {
		return getURL().hashCode();
	}
	
	// ===========
	// In-as-JDOM
	// ===========
	
	protected final InputStream openEntryStream(ResourceLocator entry) {
		return this.openRepositoryStream(entry.getPath(), false);
	}
	
	protected final OutputStream openEntryOutputStream(ResourceLocator entry) {
		return this.createRepositoryStream(entry.getPath());
	}
	
	protected final Document buildEntryDocument(ResourceLocator entry, boolean optional) {
		InputStream in = null;
		try {
			in = entry.openStream(optional);
			return parser.build(in);
		} catch (org.jdom2.JDOMException | java.io.IOException e) {
			throw new IllegalStateException("Cannot read " + entry, e);
		} finally {
			StreamUtil.close(in);
		}
	}

	// ===========
	// Util/Object
	// ===========
	
	/**
	 * Display name for the repository, the "nicefied" URL.
	 */
	public final String getDisplayName() {
		return niceURL(getURL());
	}
	
	@Override
	public final String toString() {
		return getDisplayName();
	}
	
	/**
	 * Creates a string representation by removing the file prefix and trailing slash from the string
	 * representation of a URL.
	 */
	public static final String niceURL(URL orig) {
		String s = orig.toString();
		// On macOS "file:/repo/" becomes "/repo", keeping the leading slash; elsewhere
		// "file:/C:/repo/" becomes "C:/repo". The trailing slash is dropped in both cases.
		if (HostUtils.getInstance().isMACosx() && s.startsWith("file:"))
			s = s.substring(5);
		else
		if (s.startsWith("file:/"))
			s = s.substring(6);
		
		
		if (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
	
		
		return s;
	}
}
