/*
 * A RangeProvider that hands out ranges which do nothing: the name argument is ignored, every
 * getter returns null, and isReadOnly returns false. Setters discard their input, and configure
 * ignores the element. A new anonymous range is built on each call, so no two calls return the
 * same object.
 */
package com.miretra.tools.build;

import com.miretra.foundation.dependency.DependencyMetrics;
import com.miretra.foundation.dependency.Range;
import com.miretra.foundation.model.RangeType;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.provider.RangeProvider;

import org.jdom.Element;

public class NullModelProvider implements RangeProvider {
	public Range createRange(String name) {
		return new Range() {
			public Object getSource() {
				return null;
			}

			public void setName(String name) {
			}

			public void setDescription(String description) {
			}

			public void setAttribute(Object key, Object value) {
			}

			public boolean isReadOnly() {
				return false;
			}

			public RangeType getType() {
				return null;
			}

			public Object getAttribute(Object key) {
				return null;
			}

			public String getName() {
				return null;
			}

			public DependencyMetrics getMetrics(ViewNode node, boolean first, boolean second) {
				return null;
			}

			public String getDescription() {
				return null;
			}
		};
	}

	public void configure(Element element) {
	}
}
