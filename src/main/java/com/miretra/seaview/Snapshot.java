package com.miretra.seaview;

import com.miretra.foundation.xb.XbReader;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.properties.ElementPropertyMap;
import com.miretra.util.properties.PropertyMapException;
import com.miretra.util.xml.XmlUtil;
import com.miretra.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * A snapshot in time of a software system.
 * 
 */
public class Snapshot extends ModelLoader implements Comparable {

	private final Depot depot;

	final Element element;

	private final String label;

	private final Date date;

	private final String location;

	private final boolean detail; // otherwise incremental

	private final boolean good;

	private final int size;

	/**
	 * A map of these objects in our repository.
	 * <p>
	 * The key is the child element's filename.
	 */
	private final Map entries = new HashMap();

	private ModelSettings settings;

	private boolean flagged = false;

	/**
	 * Without an element there is no location or date. The snapshot counts as good and its size is
	 * 0.
	 */
	public Snapshot(Depot depot, String lbl) {
		
		super(false, depot.getRepository().getLangPack());
		
		this.depot = depot;
		this.element = null;
		this.label = lbl;
		this.location = null;
		this.date = null;
		this.detail = false;
		this.good = true;
		this.size = 0;
	}

	Snapshot(Depot depot, Element element) {

		super(false, depot.getRepository().getLangPack());

		this.depot = depot;
		this.element = element;

		ElementPropertyMap pm = new ElementPropertyMap(element);
		this.label = pm.getString("label");
		this.location = pm.getString("location");
		this.date = parseDate(pm.getString("timestamp"));
		// Missing attributes default to detail true, good true and size -1.
		this.detail = pm.getBoolean("detail", true);
		this.good = pm.getBoolean("good", true);
		this.size = pm.getInt("size", -1);

	}

	public Depot getDepot() {
		return depot;
	}

	public String getLabel() {
		return label;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String getModelName() {
		return getDepot().getRepository() + "/" + getModelVersion();
	}

	/*
	 * Version includes the Depot name and the snapshot label, but not the repository, which makes the
	 * version we use a 2 level one rather than the 3 level ones reported in getModelName.
	 */
	@Override
	public String getModelVersion() {
		// Depot "core" with label "1.2" gives "core/1.2".
		StringBuffer sb = new StringBuffer();
		sb.append(getDepot().getName()).append("/").append(getLabel());
		return sb.toString();
	}

	@Override
	public String toString() {
		return getModelName();
	}

	public String getRelativePath() {
		return depot.getPath() + "/" + location;
	}

	@Override
	public String getCacheKey() {
		return location;
	}

	@Override
	public ModelFactory getModelFactory() {
		return new DepotProxy(this);
	}

	public boolean isGood() {
		return good;
	}

	public boolean isDetail() {
		return detail;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Orders the newest date first, then labels ascending. Anything that is not a Snapshot gives
	 * -1. If a comparison throws, for example on a null date, the value reached so far is
	 * returned.
	 */
	@Override
	public int compareTo(Object o) {
		int result = -1;
		if (o == null || !(o instanceof Snapshot))
			return result;

		Snapshot other = (Snapshot) o;
		try {
			result = other.date.compareTo(this.date);
			if (result == 0) {
				result = this.label.compareTo(other.label);
			}
		} catch (Exception e) { // ignore
		}
		return result;
	}

	private boolean latest;

	public boolean isLatest() {
		return latest;
	}

	public void setLatest(boolean l) {
		// The modified flag follows the latest flag.
		latest = l;
		super.setModified(l);
	}

	@Override
	public boolean supportsIncremental() {
		return flagged;
	}

	/**
	 * A lite view loads the snapshot's lite model file (the graph without detail) in place of the
	 * full one.
	 */
	public void setLiteView(boolean lite) {
		setFlagged(lite);
	}

	/**
	 * Flags the snapshot items as supporting incremental builds.
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * Locators are created lazily, one per entry name, and then reused.
	 */
	public ResourceLocator getEntry(String entryName) {
		ResourceLocator ze = (ResourceLocator) entries.get(entryName);
		if (ze == null) {
			ze = new ResourceLocator(this, entryName);
			entries.put(entryName, ze);
		}
		return ze;
	}

	/** A file of this snapshot by name (see {@link #getEntry(String)}), such as "xs-offenders.hsx". */
	public SnapshotComponent getComponent(String entryName) {
		return getEntry(entryName);
	}

	/** Same as {@link #getEntry(String)}: a file of this snapshot by name. */
	public ResourceLocator getResource(String entryName) {
		return getEntry(entryName);
	}

	/**
	 * The graph of this snapshot's model cut by the dicer (the lite model's graph in the lite
	 * view).
	 */
	public com.miretra.foundation.graph.Graph getGraph(com.miretra.foundation.dependency.Dicer dicer) {
		return dicer.slice(((com.miretra.foundation.model.GraphModel) new GraphLoader().load()).graph);
	}

	/**
	 * Reads this snapshot's model file for its graph alone (the lite file in the lite view), without
	 * building views over it: load() gives a GraphModel.
	 */
	public class GraphLoader {

		public Object load() {
			XbSettings model = createModel(null);
			return new com.miretra.foundation.model.GraphModel(model.graph, model.source);
		}
	}

	public ResourceLocator getNode(boolean detail) {
		return getEntry(getXbFileName(detail));
	}

	/**
	 * true gives "xblite.hsx" and false gives "xb.hsx".
	 */
	public static String getXbFileName(boolean incremental) {
		String result = (incremental) ? "xblite." : "xb.";

		result += "hsx";

		return result;

	}

	@Override
	public ModelSettings getSettings() {
		// Loaded once and then cached. detach moves the depot's diagram and spec elements into
		// this document, taking them out of their previous parent.
		if (settings == null) {
			InputStream is = null;
			try {
				is = getEntry("settings.hsx").openStream();
				Document doc = new SAXBuilder().build(is);
				Element diagram = depot.getDiagramsAsElement();
				if (diagram != null)
					doc.getRootElement().getChildren().add(diagram.detach());

				Element spec = depot.getSpecAsElement();
				if (spec != null)
					doc.getRootElement().getChildren().add(spec.detach());

				settings = getModelContext().getModelData().loadProjectFromXml(doc.getRootElement())
						.getSettings();
			} catch (JDOMException | IOException ex) {
				throw sneakyThrow(ex);
			} finally {
				StreamUtil.close(is);
			}

		}
		return settings;
	}

	public void setAttributes(boolean isDetail, boolean isGood, int size) {
		XmlUtil.setAttribute(element, "detail", !isDetail);
		XmlUtil.setAttribute(element, "good", isGood);
		XmlUtil.setAttribute(element, "size", size);
	}

	@Override
	protected XbSettings createModel(ProgressJob task) {
		XbReader builder = getModelContext().getXbSupport().createReader();
		builder.setProgressJob(task);
		builder.setBuilder(getSettings().getBuilder());
		InputStream is = null;
		try {
			is = getNode(flagged).openStream();
			return builder.read(is);
		} finally {
			StreamUtil.close(is);
		}
	}

	/**
	 * DateFormat is not thread-safe, so every use goes through the synchronized methods.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
			DateFormat.SHORT, Locale.US);

	public static synchronized String formatDate(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Parses a timestamp in the short US format, falling back to a few other day/month layouts.
	 */
	public static synchronized Date parseDate(String value) {
		try {
			try {
				// Commas are stripped first. Formats are tried in order: the short US style (e.g.
				// "2/1/06 3:45 PM"), then month-first, day-first with AM/PM and day-first 24-hour.
				// If all fail, the first error is the one reported.
				return dateFormat.parse(value.replace(",", ""));
			} catch (Exception e) {
				try {
					return new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US).parse(value.replace(",",
							""));
				} catch (Exception e2) {
					try {
						return new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.US).parse(value.replace(
								",", ""));
					} catch (Exception e3) {
						try {
							return new SimpleDateFormat("dd/MM/yy hh:mm", Locale.US).parse(value
									.replace(",", ""));
						} catch (Exception e4) {
							throw new PropertyMapException(e);
						} // original error
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


	/**
	 * Loads the snapshot's model; a snapshot file that is not there is thrown as such, so callers
	 * can fall back (e.g. to the lite snapshot).
	 */
	public class ModelBuilder {

		public Object loadModel() throws java.io.FileNotFoundException {
			try {
				return new LoadJob().execute();
			} catch (IllegalStateException e) {
				if (e.getCause() instanceof java.io.FileNotFoundException)
					throw (java.io.FileNotFoundException) e.getCause();
				throw e;
			}
		}
	}
}
