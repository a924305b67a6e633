package com.miretra.foundation.hiView.relationships;

import com.miretra.foundation.hiView.LinkProxy;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.Relationship;

import java.util.Iterator;

public class SubsetRelationship extends Relationship {

	private final Relationship base;
	private final Node ends[] = new Node[2];

	/**
	 * Construct an instance in detail mode based on a base (probably
	 * component-insightful) Relationship instance. The constructor filters the
	 * links proxied by the base instance according to the ends specified in the
	 * ends array. This constructor can be used to generate a 'drilldown' detail
	 * mode instance from a summary mode instance of a relationship.
	 * 
	 * @param baseObject
	 *            a valid component-insightful Relationship instance
	 * @param ends
	 *            a pair of nodes to be used as the subset-restricted ends. The
	 *            proxies of the baseObject are filtered to restrict them to
	 *            links between descendants of these specific nodes.
	 */
	public SubsetRelationship(Relationship baseObject, Node[] ends) {
		// Only the first two elements are used, so the array must hold at least two.
		this(baseObject, ends[0], ends[1]);
	}

	/**
	 * Construct an instance in detail mode based on a base (probably
	 * component-insightful) Relationship instance. The constructor filters the
	 * links proxied by the base instance according to the ends specified in the
	 * ends array. This constructor can be used to generate a 'drilldown' detail
	 * mode instance from a summary mode instance of a relationship.
	 * 
	 * @param baseObject
	 *            a valid component-insightful Relationship instance
	 * @param end0
	 *            an optional node to be used as the 'from' (nt = 0) end. The
	 *            proxies of the baseObject are filtered to restrict them to
	 *            links incoming from only the specified node.
	 * @param end1
	 *            an optional node to be used as the 'to' (nt = 1) end. The
	 *            proxies of the baseObject are filtered to restrict them to
	 *            links outgoing to only the specified node.
	 */
	public SubsetRelationship(Relationship baseObject, Node end0, Node end1) {
		super(true);

		// The base must be non-null and in detail mode, otherwise this throws.
		if (baseObject != null && baseObject.isDetail()) {
			base = baseObject;
			ends[0] = end0;
			ends[1] = end1;

			// pick matching relationships
			Iterator it = base.getProxies().iterator();
			while (it.hasNext()) {
				LinkProxy p = (LinkProxy) it.next();
				// A proxy is kept only when both of its ends pass. A null end accepts any proxy
				// end.
				if (matchesEnd(p, (byte) 0) && matchesEnd(p, (byte) 1))
					super.addProxy(p);
			}

			complete();
		} else
			throw new IllegalArgumentException("SubsetRelationship requires a valid base relationship in detail mode");
	}

	private boolean matchesEnd(LinkProxy p, byte nt) {
		// ends[nt] being null means that side is unrestricted.
		return ends[nt] == null || p.getEnd(nt).isWithin(ends[nt]);
	}

	@Override
	public Node[] getEnds(byte i) {
		// An unrestricted end reports the base relationship's ends, so a subset of a summary keeps
		// the base's wider end.
		return ends[i] == null ? base.getEnds(i) : new Node[] { ends[i] };
	}

	@Override
	public String endName(byte i) {
		// A restricted end is named by toString(), unlike the base, which may name it differently.
		return ends[i] == null ? base.endName(i) : ends[i].toString();
	}
}
