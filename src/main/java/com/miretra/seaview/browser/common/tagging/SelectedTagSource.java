/*
 * Relays the tag events of the view it follows to its own listeners, always naming itself as the
 * source, so they keep one source while the selected view changes. setSource subscribes to each
 * new view once and never unsubscribes; the from == source checks drop the events of views no
 * longer followed. A switch is announced as itemsAdded when the new view has a tag spec, and as
 * sourceCleared otherwise.
 */
package com.miretra.seaview.browser.common.tagging;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.interaces.TagSourceListener;
import com.miretra.seaview.tagging.GroupFilters;
import com.miretra.seaview.tagging.TagSource;
import com.miretra.seaview.tagging.TagSpec;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.frames.WindowletFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag source of a window: whichever view (windowlet) was selected last. Its listeners hear of
 * the changes of that view's tagged items, and of the switch from one view to another. As a
 * model listener of the window it follows the frame selected; of the other model events only the
 * closing of the project concerns it (it then follows no view).
 */
public class SelectedTagSource implements TagSource, TagSourceListener, ModelListener {

	private final List<TagSourceListener> listeners = new ArrayList<TagSourceListener>();

	/** The views listened to already: a view tells its listeners for as long as it lives. */
	private final List<TagSource> followed = new ArrayList<TagSource>();

	/**
	 * The view followed now; null before any view is selected and after the project closes.
	 */
	private TagSource source;

	/** Follows the view of the selected frame, when that view is a tag source. */
	public void select(FrameElement element) {
		// A windowlet frame is unwrapped to its windowlet; any other element is checked as it is.
		// An element that is not a tag source leaves the followed view unchanged.
		Object view = element;
		if (element instanceof WindowletFrame)
			view = ((WindowletFrame) element).getWindowlet();
		if (view instanceof TagSource)
			setSource((TagSource) view);
	}

	public synchronized void setSource(TagSource newSource) {
		// Following itself would add it to its own listeners and relay its events to itself
		// without end.
		if (newSource == source || newSource == this)
			return;
		boolean known = false;
		source = newSource;
		if (newSource != null) {
			if (!followed.contains(newSource)) {
				followed.add(newSource);
				newSource.addListener(this);
			}
			// A view with no spec counts as empty, so listeners are told the source was cleared.
			known = newSource.getSpec() != null;
		}
		// Iterates over a copy so that a listener may add listeners while it is being told.
		for (TagSourceListener l : new ArrayList<TagSourceListener>(listeners)) {
			if (known)
				l.itemsAdded(this);
			else
				l.sourceCleared(this);
		}
	}

	/** The view followed now, or null. */
	public TagSource getSource() {
		return source;
	}

	@Override
	public TagSpec getSpec() {
		TagSource s = source;
		// Reads the field once, so a concurrent setSource cannot make it null between the check
		// and the call.
		return s == null ? null : s.getSpec();
	}

	/** The tagged items of the view as group filters (see {@link #getFilters()}). */
	public SelectedTagSource getGroupSelection() {
		return this;
	}

	/** The items the selected view has tagged, as filters of groups; null when none. */
	public GroupFilters getFilters() {
		TagSpec spec = getSpec();
		if (spec == null)
			return null;
		if (spec instanceof GroupFilters)
			return (GroupFilters) spec;
		// A spec that is not a GroupFilters is wrapped around its objects, in a new wrapper on
		// every call.
		return new GroupFilters(spec.getObjects());
	}

	@Override
	public void addListener(TagSourceListener listener) {
		// Adding a listener twice has no effect, so each listener is told each event once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void itemsAdded(TagSource from) {
		if (from == source)
			for (TagSourceListener l : new ArrayList<TagSourceListener>(listeners))
				l.itemsAdded(this);
	}

	@Override
	public void itemsRemoved(TagSource from) {
		if (from == source)
			for (TagSourceListener l : new ArrayList<TagSourceListener>(listeners))
				l.itemsRemoved(this);
	}

	@Override
	public void itemChanged(TagSource from, HiViewObject item, int attribute) {
		if (from == source)
			for (TagSourceListener l : new ArrayList<TagSourceListener>(listeners))
				l.itemChanged(this, item, attribute);
	}

	@Override
	public void sourceCleared(TagSource from) {
		if (from == source)
			for (TagSourceListener l : new ArrayList<TagSourceListener>(listeners))
				l.sourceCleared(this);
	}

	@Override
	public void onSelectionChanged(FrameElement current) {
		select(current);
	}

	@Override
	public void onProjectClosed(ModelLoader loader) {
		// Follows no view; listeners hear sourceCleared, unless no view was followed already.
		setSource(null);
	}

	@Override
	public void onProjectOpened(ModelLoader loader) {
	}

	@Override
	public void onComparisonChanged(ModelLoader loader, Snapshot comparison) {
	}

	@Override
	public void onProjectSaved(ModelLoader loader) {
	}

	@Override
	public void onProjectModified(ModelLoader loader) {
	}

	@Override
	public void onProjectRefreshed(ModelLoader loader) {
	}

	@Override
	public void onProjectTagged(ModelLoader loader) {
	}
}
