/*
 * Supplies the codemap's node set operations. resolve builds a BrowserEvent around the context's
 * default object, or around the object of a given view. add2 accepts only events that carry an
 * object, and the other operations return fixed results.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.BrowserView;
import com.miretra.seaview.browser.interaces.NodeSetOps;

/**
 * Node set operations for the codemap: events are built from the resolved view object.
 */
public class CodemapBrowserAdapter implements NodeSetOps {

    private BrowserController browser;

    public CodemapBrowserAdapter(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public BrowserEvent merge(BrowserEvent ev1, BrowserEvent ev2) {
        // The second event is ignored, so the result is always the first event as passed in.
        return ev1;
    }

    @Override
    public BrowserEvent intersect(BrowserEvent ev1, BrowserEvent ev2) {
        return null;
    }

    @Override
    public BrowserEvent resolve(HiViewContext context, BrowserView browserView) {
        HiViewObject inObj = context.getDefaultObject();

        // When no view is given, the event carries the context's default object.
        if (browserView != null) {
            inObj = browserView.toViewObject(context).getObject();
        }

        // Each call creates a new Object as the first argument, so no two resolved events share
        // that value.
        return new BrowserEvent(new Object(), inObj);
    }

    @Override
    public boolean contains(BrowserEvent ev) {
        return false;
    }

    @Override
    public void remove(BrowserEvent ev) {
    }

    @Override
    public boolean add2(BrowserEvent ev) {
        // Nothing is stored; the result only reports whether the event carries an object.
        return ev.getObject() != null;
    }

    @Override
    public BrowserView getView() {
        return null;
    }
}
