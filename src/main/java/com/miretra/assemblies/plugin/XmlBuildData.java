/*
 * Reads a build's results from four fixed XML files in one folder: diagrams.xml, violations.xml,
 * actions.xml and offenders.xml. Each getter parses its file anew on every call, wraps the
 * matching elements in model objects and returns a fresh list. None of them throws. A blank path,
 * or any read or parse failure, is logged at info level and whatever was collected so far is
 * returned. Offenders are built by the inner OffenderRecord class from element attributes and
 * metric children.
 */
package com.miretra.assemblies.plugin;

import com.miretra.foundation.layering.runtime.api.ElementDiagram;
import com.miretra.foundation.layering.runtime.api.ElementViolation;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.layering.runtime.api.IViolation;
import com.miretra.foundation.navigatable.IOffender;
import com.miretra.foundation.restructuring.api.IAction;
import com.miretra.foundation.restructuring.chart.ActionSetList;
import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class XmlBuildData implements IBuildData {

	/**
	 * Folder holding the XML files; null or blank makes every getter return an empty list.
	 */
	private String path = null;

	public XmlBuildData(String path) {
		this.path = path;
	}

	// Parser that neither loads external DTDs nor resolves external entities
	private static SAXBuilder createBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	@Override
	public List<IDiagram> getBuildDiagrams() {
		List<IDiagram> diagrams = new ArrayList<IDiagram>();

		// The blank check trims first, so a path of only spaces counts as unset.
		if (path == null || path.trim().equals("")) {
			HeadwayLogger.info("Path to diagrams.xml not set");
			return diagrams;
		}

		try {
			File folder = new File(path);
			File f = new File(folder, "diagrams.xml");
			InputStream in = new FileInputStream(f);
			Document d = createBuilder().build(in);

			// Only root children named "diagram" are read, and each is wrapped together with the
			// folder.
			for (Iterator i = d.getRootElement().getChildren("diagram")
					.iterator(); i.hasNext();) {
				IDiagram elementDiagram = new ElementDiagram(
						(Element) i.next(), folder);
				diagrams.add(elementDiagram);
			}
		} catch (Exception e) {
			// Any exception, from a missing file to a bad element, ends the loop; diagrams added
			// before it stay in the returned list.
			HeadwayLogger.info("Could not load diagrams.xml from path: " + path);
		}
		return diagrams;
	}

	@Override
	public List<IViolation> getBuildViolations() {
		List<IViolation> violations = new ArrayList<IViolation>();

		if (path == null || path.trim().equals("")) {
			HeadwayLogger.info("Path to violations.xml not set");
			return violations;
		}

		try {
			File folder = new File(path);
			File f = new File(folder, "violations.xml");

			InputStream in = new FileInputStream(f);
			Document d = createBuilder().build(in);
			// Same pattern as diagrams, but with "violation" children and no folder passed to the
			// element wrapper.
			for (Iterator i = d.getRootElement().getChildren("violation")
					.iterator(); i.hasNext();) {
				IViolation elementViolation = new ElementViolation(
						(Element) i.next());
				violations.add(elementViolation);
			}
		} catch (Exception e) {
			HeadwayLogger.info("Could not load violations.xml from path: " + path);
		}
		return violations;
	}

	@Override
	public List<IAction> getBuildActionsList() {
		List<IAction> actionsList = new ArrayList<IAction>();

		if (path == null || path.trim().equals("")) {
			HeadwayLogger.info("Path to actions.xml not set");
			return actionsList;
		}

		try {
			File folder = new File(path);
			File f = new File(folder, "actions.xml");

			InputStream in = new FileInputStream(f);
			Document d = createBuilder().build(in);

			// The whole root goes to ActionSetList; its list replaces the empty one only if
			// parsing and conversion succeed.
			ActionSetList resultSet = new ActionSetList(d.getRootElement());
			actionsList = resultSet.getActions();
		} catch (Exception e) {
			HeadwayLogger.info("Could not load actions.xml from path: " + path);
		}
		return actionsList;
	}

	@Override
	public List<IOffender> getBuildOffenders() {
		List<IOffender> offenders = new ArrayList<IOffender>();

		if (path == null || path.trim().equals("")) {
			HeadwayLogger.info("Path to offenders.xml not set");
			return offenders;
		}

		try {
			File folder = new File(path);
			File f = new File(folder, "offenders.xml");
			InputStream in = new FileInputStream(f);
			Document d = createBuilder().build(in);
			// Unlike diagrams and violations, every root child is taken whatever its name.
			for (Iterator i = d.getRootElement().getChildren().iterator(); i
					.hasNext();) {
				// A malformed offender throws from the constructor, so offenders after it in the
				// file are dropped.
				IOffender offender = new OffenderRecord((Element) i.next());
				offenders.add(offender);
			}

		} catch (Exception e) {
			HeadwayLogger.info("Could not load offenders.xml from path: " + path);
		}
		return offenders;

	}

	/**
	 * Snapshot of one offender element, filled in once by the constructor.
	 */
	class OffenderRecord implements IOffender {
		final String name, type;
		final double xs, oldXs;
		final int size;
		/**
		 * Defaults kept when no metric child named "Tangled" or "Fat" exists; tangle stays as text
		 * while fat is parsed to int.
		 */
		String tangle = "0";
		int fat = 0;

		public OffenderRecord(Element elOffender) {
			this.name = elOffender.getAttributeValue("name");
			this.type = elOffender.getAttributeValue("type");
			// Double.parseDouble throws on a missing attribute, as does Integer.parseInt below,
			// and the exception reaches the caller's catch.
			this.xs = Double.parseDouble(elOffender.getAttributeValue("xs"));
			this.oldXs = Double.parseDouble(elOffender
					.getAttributeValue("old-xs"));
			this.size = Integer.parseInt(elOffender.getAttributeValue("size"));
			// Each metric child is checked against both names; if a name repeats, the last value
			// wins, e.g. Fat 3 then Fat 7 gives 7.
			for (Iterator i = elOffender.getChildren().iterator(); i.hasNext();) {
				Element metric = (Element) i.next();
				if (metric.getAttributeValue("name").equals("Fat")) {
					fat = Integer.parseInt(metric.getAttributeValue("value"));
				} 
				if (metric.getAttributeValue("name").equals("Tangled")) {
					tangle = metric.getAttributeValue("value");
				} 
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getTangle() {
			return tangle;
		}

		@Override
		public Number getFat() {
			// Primitive fields are autoboxed here and below: fat and size to Integer, xs and oldXs
			// to Double.
			return fat;
		}

		@Override
		public Number getSize() {
			return size;
		}

		@Override
		public Number getXS() {
			return xs;
		}

		@Override
		public Number getOldXS() {
			return oldXs;
		}

		@Override
		public String getType() {
			return type;
		}

		/**
		 * Records read from XML carry no navigation path or signature, so these report false and
		 * return null.
		 */
		@Override
		public boolean hasPath() {
			return false;
		}

		@Override
		public String getPathToNavigateTo() {
			return null;
		}

		@Override
		public String getSignature() {

			return null;
		}

		@Override
		public boolean hasSignature() {
			return false;
		}

	}
}
