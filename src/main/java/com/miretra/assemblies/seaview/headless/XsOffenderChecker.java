/*
 * Compares the current model's XS offenders with those stored in a baseline snapshot. execute
 * loads the model, gets the local offenders from the language pack, and reads the baseline list
 * from the snapshot's "xs-offenders.hsx" component. reportIncrease checks each baseline entry
 * found in the model, and each local offender missing from the baseline counts as new. Both cases
 * add to offenderCount and, when output is set, are written as XML elements. A non-zero count ends
 * execute with XsIncreaseException; without a baseline nothing is compared and the run passes.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.navigatable.NavigatableItem;
import com.miretra.foundation.xbase.XBaseNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.brands.Branding;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotSet;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.SnapshotComponent;
import com.miretra.seaview.pages.collectors.OffenderCollector;
import com.miretra.util.xml.XmlWriter;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XsOffenderChecker extends ModelOperation {

	/**
	 * Reset at the start of every execute. XsIncreaseException reads it for its message.
	 */
	private int offenderCount = 0;

	public XsOffenderChecker(String s) {
		super(s);
	}

	@Override
	protected String getTitle() {
		return "Headless KALOI";
	}

	@Override
	protected String getBuildName() {
		return Branding.getBrand().getBrandedFeature("build");
	}

	@Override
	protected void execute(HeadlessContext ctx) throws Exception {

		super.execute(ctx);
		offenderCount = 0;
		loadModel(ctx);
		if (!ctx.getAssembly().getLanguagePack().canPersistOffenders()) {
			throw new IllegalStateException("check-xs is not supported for this language pack.");
		}

		OffenderCollector offenders = (OffenderCollector) ctx.getAssembly().getLanguagePack().getOffenders(model, metrics);
		if (offenders == null) {
			throw new IllegalStateException("cannot get local offenders using this language pack");
		}

		List localOffenderNodes = offenders.getOffenderNodes();

		List baseline = this.loadBaselineOffenders(ctx);

		// Null here means no depot, no snapshot, or no offenders file. In that case nothing is
		// compared or written.
		if (baseline != null) {

			XmlWriter x = null;
			if (output != null) {
				HeadwayLogger.info("Writing offenders to file...");
				x = new XmlWriter(output);
				x.startElement("xs-offenders");
				x.addAttribute("domain", Branding.getBrand().getAppName());
				x.addAttribute("generated-at", new Date());
			}

			Map baselineOffenders = new HashMap();

			for (int i = 0; i < baseline.size(); ++i) {
				NavigatableItem offender = (NavigatableItem) baseline.get(i);
				// A null key aborts the whole check.
				if (offender.key == null) {
					throw new IllegalStateException("[ERROR] Null key. This should not happen!");
				} else {
					// special case
					if (offender.key instanceof String && offender.key.toString().equals("root")) {
						// The "root" entry is matched to the model root and stored under the
						// root's key, so a root offender found locally is not reported as new.
						reportIncrease(model.root, offender, x);
						// the root entry is stored under the root node's key
						baselineOffenders.put(model.root.getKey(), offender);
					} else {
						Object key = offender.key;
						if (offender.key instanceof XBaseNode) {
							// XBaseNode keys are reduced to their key, so map lookups match
							// ModelNode.getKey() of the local offenders.
							key = ((XBaseNode) offender.key).getKey();
						}
						ModelNode n = model.findNode(key, false);
						if (n != null) {
							reportIncrease(n, offender, x);
						}
						// Stored even when the node is no longer in the model.
						baselineOffenders.put(key, offender);
					}
				}
			}

			// detect new offenders
			for (int i = 0; i < localOffenderNodes.size(); ++i) {
				ModelNode n = (ModelNode) localOffenderNodes.get(i);
				NavigatableItem offender = (NavigatableItem) baselineOffenders.get(n.getKey());
				// A local offender with no baseline entry under its key counts as new.
				if (offender == null) {
					long xs = n.getMeasure(metrics.getXsMetric()).getValue().longValue();
					HeadwayLogger.info("**NEW** xs (" + xs + ") offender in " + n.toString());
					if (x != null) {
						x.startElement("new-offender");
						x.addAttribute("type", n.getType());
						x.addAttribute("name", n.getName(true));
						x.addAttribute("xs", xs);
						x.endElement("new-offender");
					}
					offenderCount++;
				}
			}

			if (x != null) {
				x.endElement("xs-offenders");
				// The output is closed only on this branch, where it was written.
				output.close();
			}
		}
		HeadwayLogger.info("Finished. Bye bye");

		if (offenderCount > 0) {
			throw new XsIncreaseException();
		}
	}

	private void reportIncrease(ModelNode n, NavigatableItem offender, XmlWriter x) {
		long xs = n.getMeasure(metrics.getXsMetric()).getValue().longValue();
		// Only a strict increase counts. For example, baseline 120 and current 130 is reported,
		// while 120 and 120 is not.
		if (xs > offender.value) {
			HeadwayLogger.info("xs (" + xs + ") increased for " + offender.key.toString());
			if (x != null) {
				x.startElement("increased-offender");
				x.addAttribute("type", n.getType());
				x.addAttribute("name", n.getName(true));
				x.addAttribute("xs", xs);
				x.addAttribute("old-xs", offender.value);
				x.endElement("increased-offender");
			}
			offenderCount++;
		}
	}

	private List loadBaselineOffenders(HeadlessContext ctx) throws Exception {

		DepotSet depotSet = getDepotSet(ctx);

		String projectName = getParameter("project");
		String baselineName = getParameter("baseline");

		Depot depotWrapper = depotSet.getDepot(projectName);

		if (depotWrapper != null) {
			HeadwayLogger.info("Loading baseline snapshot");
			Snapshot baseline = depotWrapper.getLatestSnapshot();
			// There is no fallback: when no snapshot has the label, baseline may be null and
			// nothing is loaded.
			if (baselineName != null && !baselineName.toLowerCase().equals("latest")) {
				baseline = depotWrapper.getSnapshotByLabel(baselineName);
			}
			if (baseline != null) {
				SnapshotComponent component = baseline.getComponent("xs-offenders.hsx");
				try {
					List items = new OffenderCollector().read(component.open(),
							ctx.getAssembly().getLanguagePack(), model.root);
					return items;
				} catch (FileNotFoundException fnfEx) {
					HeadwayLogger.severe(" XS offenders file not available for baseline (" + baseline.getLabel()
							+ "). Please try a more recent snapshot. Skipping.");
				}
			}
		}
		return null;
	}

	/**
	 * An inner class, so its constructor can read offenderCount for the message.
	 */
	class XsIncreaseException extends S101HeadlessRuntimeException {
		public XsIncreaseException() {
			super("check-xs: There are " + offenderCount + " offenders with increasing XS values.");
		}
	}
}
