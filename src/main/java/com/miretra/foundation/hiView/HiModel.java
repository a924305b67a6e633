package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XbSettings;

/**
 * A hierarchical model built for reports: a view tree over a model.
 */
public class HiModel extends View {

	public HiModel(XbSettings model, Object owner) {
		super(model, owner);
	}
}
