/*
 * Polls a diagram widget's items on a Swing timer and asks the widget to rebuild when any item is
 * marked for layout; interrupt and resume stop and restart the same timer.
 */
package com.miretra.widgets.layering.actions;

import java.util.Iterator;

import javax.swing.Timer;

/**
 * The live layout of a diagram widget: at each tick, when items are marked for layout, the
 * diagram is laid out again (keeping the selection) and the marks are cleared. It can be
 * interrupted while the widget rebuilds its state, and resumed after.
 */
public class LayoutTask {

	private final LayeringWidget widget;
	private final Timer timer;

	public LayoutTask(LayeringWidget widget, int delay) {
		this.widget = widget;
		// A javax.swing.Timer repeats by default and runs step on the event dispatch thread, so
		// the widget is only touched from that thread.
		this.timer = new Timer(delay, e -> step());
	}

	private void step() {
		DiagramModel model = widget.getDiagramModel();
		// With no model the timer stops itself, and only start or resume brings it back.
		if (model == null) {
			timer.stop();
			return;
		}
		boolean marked = false;
		for (Iterator i = model.items.values().iterator(); i.hasNext();) {
			DiagramItem item = (DiagramItem) i.next();
			if (item.isLayoutMarked()) marked = true;
		}
		if (marked) widget.rebuild(true);
	}

	public void start() {
		timer.start();
	}

	public void interrupt() {
		timer.stop();
	}

	public void resume() {
		timer.start();
	}
}
