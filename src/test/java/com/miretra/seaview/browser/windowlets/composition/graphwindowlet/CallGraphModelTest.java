package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.model.ElementView;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The call graph of p.a follows only calls (edges of kind 5), as deep as asked: p.a calls q.b, which
 * calls r.c; p.a's other dependency (on s.d, kind 1) is left out.
 */
class CallGraphModelTest {

	private static final class Unit implements XbElement {
		final String name;

		Unit(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name.substring(name.lastIndexOf('.') + 1);
		}

		@Override
		public String getQualifiedName() {
			return name;
		}

		@Override
		public boolean isModified() {
			return false;
		}

		@Override
		public boolean isRemoved() {
			return false;
		}

		@Override
		public Object getKey() {
			return name;
		}
	}

	@Test
	void followsOnlyCallsToTheGivenDepth() {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.a"));
		NodeKey b = graph.addNode(new Unit("q.b"));
		NodeKey c = graph.addNode(new Unit("r.c"));
		NodeKey d = graph.addNode(new Unit("s.d"));
		a.addEdgeTo(b).setType(5);
		b.addEdgeTo(c).setType(5);
		a.addEdgeTo(d).setType(1);
		HiViewContext context = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (NodeKey key : graph.getNodes())
			context.root.addChild(new EntityNode(key));
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);
		ElementView view = new ElementView() {
			@Override
			public boolean acceptsElement(Object element) {
				return true;
			}

			@Override
			public boolean acceptsEdge(GraphEdge edge, int kind) {
				return edge.isType(kind);
			}
		};
		HiViewObject methodA = context.findObject(a, false);

		CollabGraph calls = new CallGraphModel(view, methodA, 2).getGraph();

		List<Edge> fromA = calls.getCenterNode().edgeList(0);
		assertEquals(1, fromA.size());
		assertEquals(context.findObject(b, false), fromA.get(0).getEndpoint((byte) 1).item);
		NodeKey keyB = fromA.get(0).getEnd((byte) 1);
		List<Edge> fromB = keyB.edgeList(0);
		assertEquals(1, fromB.size());
		assertEquals(context.findObject(c, false), fromB.get(0).getEndpoint((byte) 1).item);
		assertEquals(3, calls.getNodes().size());
	}
}
