package com.miretra.seaview;

import com.miretra.foundation.dependency.AbstractGraphBuilder;
import com.miretra.foundation.dependency.RollupBuilder;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.ViewRoot;

/**
 * The view a page context shows its model in: the hierarchy of the language pack's default view
 * and the slicer giving the collaboration graph, the dependencies between the leaf items.
 */
public class ViewModel {

	private final ModelContext languagePack;

	public ViewModel(ModelContext languagePack) {
		this.languagePack = languagePack;
	}

	public ModelContext getLanguagePack() {
		return languagePack;
	}

	/** The hierarchy the model is viewed in. */
	public ViewRoot getHierarchy() {
		return languagePack.getDefaultViewRoot();
	}

	/** A builder of the graph of the leaf items below a node, with the dependencies among them. */
	public RollupBuilder getCollaborationSlicer() {
		return new LeafGraphBuilder();
	}

	/** Rolls nothing up: every leaf is a node of the graph. */
	private static final class LeafGraphBuilder extends AbstractGraphBuilder {
		@Override
		protected boolean matches(ViewNode node, ViewNode top) {
			return !node.childIterator().hasNext();
		}
	}
}
