/*
 * Turns region navigations and direct calls from views into SourceRequest objects and fans them
 * out to the registered listeners. navigationChanged builds a node selection and passes it to
 * select, while requestSource sends the same kind of request through the source-request callback
 * instead.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.interaces.NavigationListener;
import com.miretra.seaview.browser.interaces.SourceRequestListener;
import com.miretra.seaview.selection.NodeSelection;
import com.miretra.seaview.selection.SourceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gathers the selections of every region of a browser window (the items each navigation
 * focuses and selects) and hands each on, as a source request, to its listeners.
 */
public class SelectionAggregator implements NavigationListener {

	/**
	 * Copy-on-write, so listeners can be added while a dispatch loop runs; each loop sees the list
	 * as it was when the loop began.
	 */
	private final List<SourceRequestListener> listeners = new CopyOnWriteArrayList<SourceRequestListener>();

	public void addListener(SourceRequestListener l) {
		// The contains check makes adding the same listener twice a no-op.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/** A region navigated: its focus and selected item become the selection. */
	@Override
	public void navigationChanged(BrowserEvent event) {
		List<HiViewObject> nodes = new ArrayList<HiViewObject>();
		if (event.getFocus() != null)
			nodes.add(event.getFocus());
		// Identity test: focus A with selection A gives [A], focus A with selection B gives [A,
		// B], and both null give an empty selection that is still sent.
		if (event.getSelection() != null && event.getSelection() != event.getFocus())
			nodes.add(event.getSelection());
		select(event.getSource(), new NodeSelection(nodes));
	}

	/** The selection changed in the given view. */
	public void select(Object origin, NodeSelection selection) {
		SourceRequest request = new SourceRequest(origin, selection);
		for (SourceRequestListener l : listeners)
			l.selectionChanged(request);
	}

	/** The user asked for the source of the selection in the given view. */
	public void requestSource(Object origin, NodeSelection selection) {
		SourceRequest request = new SourceRequest(origin, selection);
		for (SourceRequestListener l : listeners)
			l.sourceRequested(request);
	}
}
