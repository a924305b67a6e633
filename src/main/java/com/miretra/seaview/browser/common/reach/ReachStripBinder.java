package com.miretra.seaview.browser.common.reach;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.NavigationListener;

/**
 * Keeps an impact thermometer showing the reach of the item navigated to in a region: how many of
 * the model's items depend on it, directly or not.
 */
public class ReachStripBinder implements NavigationListener {

	private final RegionalController region;

	private final ImpactThermometer strip;

	public ReachStripBinder(RegionalController region, ImpactThermometer strip) {
		this.region = region;
		this.strip = strip;
		region.addBroadcastListener(this);
	}

	@Override
	public void navigationChanged(BrowserEvent event) {
		HiViewObject node = event.getNode();
		HiViewContext view = region.getHiView();
		if (node == null || view == null) {
			strip.setImpact(0, 0);
			return;
		}
		Reach reach = Reach.get(region.getController(), view);
		strip.setImpact(reach.reachOf(node).getSet(ReachResult.VISITED_1).size(), reach.size());
	}
}
