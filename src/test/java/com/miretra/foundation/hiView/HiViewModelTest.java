/*
 * Builds a graph of four classes, hangs each one directly under the root of a hierarchical view,
 * and lets the folder builder regroup them into packages p, q and r. Each test then reads what
 * getGraph(true) rolls up from the class edges: containment, dependency weights, the tangle,
 * layering, moving an entity, and pair relations. The setup runs before every test, so a test that
 * moves an entity leaves no trace in the next one.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.cycle.CycleFinder;
import com.miretra.foundation.graph.layering.FeedbackArcFinder;
import com.miretra.foundation.graph.layering.LayeredGraph;
import com.miretra.foundation.graph.tangles.TangleInfo;
import com.miretra.foundation.hiView.pairs.PairRelation;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Builds a small model (classes p.A, p.B, q.C, r.D with p -> q -> p and q -> r), structures it
 * into packages, and reads back containment, dependencies, the tangle and its tanglicity.
 */
class HiViewModelTest {

	private Graph graph;
	private HiViewContext context;
	private NodeKey a, b, c, d;

	@BeforeEach
	void buildModel() {
		graph = new Graph();
		a = graph.addNode(new Unit("p.A"));
		b = graph.addNode(new Unit("p.B"));
		c = graph.addNode(new Unit("q.C"));
		d = graph.addNode(new Unit("r.D"));
		// Class edges with weights: A -> C weighs 2, C -> B and C -> D weigh 1 each, so at package
		// level p -> q weighs 2, q -> p weighs 1, and q -> r weighs 1 with nothing coming back
		// from r.
		a.addEdgeTo(c).setWeight(2);
		c.addEdgeTo(b).setWeight(1);
		c.addEdgeTo(d).setWeight(1);
		context = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		// The entities start flat under the root, and FolderBuilder then moves them under package
		// folders, which is why the root later holds three children rather than four.
		for (NodeKey key : graph.getNodes()) {
			context.root.addChild(new EntityNode(key));
		}
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);
	}

	private HiViewObject child(HiViewObject parent, String name) {
		for (HiViewObject o : parent.getChildren()) {
			if (o.getName().equals(name)) {
				return o;
			}
		}
		return null;
	}

	@Test
	void entitiesAreGroupedUnderTheirPackages() {
		assertEquals(3, context.root.getChildCount());
		HiViewObject p = child(context.root, "p");
		HiViewObject entityA = context.findObject(a, false);
		assertSame(p, entityA.getParent());
		assertEquals("p.A", entityA.getQualifiedName(false));
		// p holds A and B, hence a size of 2.
		assertEquals(2, p.getSize());
		assertSame(p, context.findObject("p.B", true).getParent());
		assertTrue(entityA.isWithin(context.root));
	}

	@Test
	void packageGraphRollsUpDependenciesAndFindsTheTangle() {
		HiViewObject p = child(context.root, "p");
		HiViewObject q = child(context.root, "q");
		HiViewObject r = child(context.root, "r");
		CollabGraph packages = context.root.getGraph(true);
		NodeKey pk = packages.findNode(p.getKey());
		NodeKey qk = packages.findNode(q.getKey());
		NodeKey rk = packages.findNode(r.getKey());
		assertEquals(2, pk.getEdgeTo(qk).getWeight());
		assertEquals(1, qk.getEdgeTo(pk).getWeight());
		// r only receives a dependency, so no package edge leaves it toward q.
		assertNull(rk.getEdgeTo(qk));

		TangleInfo tangles = new TangleInfo(packages);
		assertEquals(1, tangles.getTangleCount());
		List<NodeKey> tangle = tangles.getBiggestTangle();
		assertEquals(List.of(pk, qk), tangle);
		// 2.0 / 3.0 matches two of the three packages, p and q, lying in the tangle.
		assertEquals(2.0 / 3.0, tangles.getTanglicity(), 1e-9);
	}

	@Test
	void layeringBreaksTheTangleAtItsLightestEdge() {
		CollabGraph packages = context.root.getGraph(true);
		// The only cycle is p <-> q; of its two edges, q -> p has weight 1 against 2 for p -> q,
		// so it is the edge picked as feedback.
		Edge[] feedback = new FeedbackArcFinder(new CycleFinder()).findFeedbackEdges(packages);
		assertEquals(1, feedback.length);
		assertEquals("q", feedback[0].from.element.getName());
		assertEquals("p", feedback[0].to.element.getName());
		// the feedback edge stays in the original graph
		assertTrue(feedback[0].isAttached());

		LayeredGraph layers = new LayeredGraph(packages, new FeedbackArcFinder(new CycleFinder()));
		List<Integer> sizes = new ArrayList<Integer>();
		// With q -> p set aside, the packages form the chain p -> q -> r, so the layering gives
		// three ranks of one package each.
		for (int i = 0; i < layers.getRankCount(); i++) {
			sizes.add(layers.getRank(i).getNodeCount());
		}
		assertEquals(List.of(1, 1, 1), sizes);
	}

	@Test
	void movingAnEntityRebuildsThePackageGraph() {
		HiViewObject p = child(context.root, "p");
		HiViewObject r = child(context.root, "r");
		CollabGraph before = context.root.getGraph(true);
		assertEquals(1, new TangleInfo(before).getTangleCount());
		// B moves to r: q no longer depends back on p, so the tangle goes
		r.addChild(context.findObject(b, false));
		CollabGraph after = context.root.getGraph(true);
		assertEquals(0, new TangleInfo(after).getTangleCount());
		// After B moves out, only A is left in p.
		assertEquals(1, p.getChildCount());
	}

	@Test
	void pairRelationGathersTheEdgesBetweenItsEndpoints() {
		HiViewObject p = child(context.root, "p");
		HiViewObject q = child(context.root, "q");
		assertEquals(2, new PairRelation(p, q, false, Edge.OUT, true).getCount());
		// a null first endpoint stands for any node: what uses q
		PairRelation intoQ = new PairRelation(null, q, false, Edge.OUT, true);
		// Side 0 lists the users of q, and A is the only class that depends on something in q.
		assertEquals(List.of(context.findObject(a, false)), intoQ.getEdgeEnds((byte) 0));
		assertEquals(PairBase.FORWARD, intoQ.getProfile());
	}
}
