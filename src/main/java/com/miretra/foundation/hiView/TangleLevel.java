package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.analysis.TangleFinder;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the tangled nodes of one kind (the class tangles, say).
 */
public class TangleLevel implements HiViewFilter {

	private final String kind;

	/** Looks for tangles among nodes of the given kind ("class", say). */
	public TangleLevel(String kind) {
		this.kind = kind;
	}

	public String getKind() {
		return kind;
	}

	/**
	 * The nodes of this level's kind that lie in a tangle among their siblings (a strongly
	 * connected group in their parent's collaboration graph).
	 */
	@Override
	public List<HiViewObject> apply(HiViewObject root) {
		List<HiViewObject> result = new ArrayList<HiViewObject>();
		collect(root, result);
		return result;
	}

	private void collect(HiViewObject node, List<HiViewObject> result) {
		if (node.hasChildren()) {
			CollabGraph g = node.getGraph(true);
			for (List<NodeKey> tangle : new TangleFinder(g).getTangles()) {
				for (NodeKey k : tangle) {
					if (k.element != null && kind.equals(k.element.kind())) {
						result.add(k.element);
					}
				}
			}
			for (HiViewObject c : node.getChildren()) {
				collect(c, result);
			}
		}
	}
}
