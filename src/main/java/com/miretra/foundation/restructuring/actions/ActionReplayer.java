/*
 * Builds a model with the list's actions replayed, either at construction or lazily on the first
 * getTarget. replay loads a fresh XbModel through a LocalProject made from the settings, builds a
 * HiModel on the base structure, applies each operation to that model's keys in list order, and
 * only then publishes the model as target.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.measures.FeedbackCalculator;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.xb.XbModel;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelSettings;

/**
 * Replays an action list onto the model of a project: the model is loaded from the project's
 * settings, built on its base structure, and each action is applied in turn. An action that fails
 * is logged and the next one is applied.
 */
public class ActionReplayer {

	private final ActionList actions;
	private final ModelSettings settings;
	private HiModel target;

	/**
	 * With replayNow the model is loaded and the actions replayed at once, else on the first
	 * {@link #getTarget()}.
	 */
	public ActionReplayer(ActionList actions, ModelSettings settings, boolean replayNow) {
		if (settings == null)
			throw new IllegalStateException("No project is open to replay the actions on");
		this.actions = actions;
		this.settings = settings;
		if (replayNow)
			replay();
	}

	/** The model the actions were replayed onto. */
	public synchronized HiModel getTarget() {
		// Both methods are synchronized on this object, so concurrent first calls replay only
		// once; once target is set, later calls reuse it.
		if (target == null)
			replay();
		return target;
	}

	/** A calculator of the dependencies fed back against the layering of the target. */
	public FeedbackCalculator getFeedbackCalculator() {
		return new FeedbackCalculator();
	}

	private synchronized void replay() {
		LocalProject project = new LocalProject(settings.getLanguagePack(), null, settings);
		XbModel model = (XbModel) project.new XbLoader().load();
		HiModel built = HiModelFactory.create(model, settings.getBaseStructure(), settings);
		for (int i = 0; i < actions.size(); i++) {
			Operation op = actions.get(i);
			String problem = op.apply(built.getKeys(), null);
			// A failed action is logged and skipped; later actions still run on the model as it
			// stands.
			if (problem != null) {
				HeadwayLogger.warning("Action " + op + " not replayed: " + problem);
			}
		}
		target = built;
	}
}
