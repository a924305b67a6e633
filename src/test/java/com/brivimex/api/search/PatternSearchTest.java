/*
 * search puts three minimal units into a graph and hangs one EntityNode per node under the view
 * root. FolderBuilder then groups them into package folders. The PatternSearch runs on the calling
 * thread, and its results are mapped to qualified names in the order they come back. The FINISHED
 * listener shows that run fired that event before it returned.
 */
package com.brivimex.api.search;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The search dialog's job: a wildcard pattern searched over the items of a view (classes p.A,
 * p.B, q.C in packages p and q) finds the items whose name or qualified name it matches.
 */
class PatternSearchTest {

	private static XbElement unit(final String qualifiedName) {
		return new XbElement() {
			public String getName() {
				// Keeps the text after the last dot. An undotted name gives index -1 and is kept
				// whole.
				return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
			}

			public String getQualifiedName() {
				return qualifiedName;
			}

			public boolean isModified() {
				return false;
			}

			public boolean isRemoved() {
				return false;
			}

			public Object getKey() {
				return qualifiedName;
			}
		};
	}

	private static List<String> search(String text, boolean caseSensitive) {
		Graph graph = new Graph();
		graph.addNode(unit("p.A"));
		graph.addNode(unit("p.B"));
		graph.addNode(unit("q.C"));
		HiViewContext view = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (Object key : graph.getNodes())
			view.root.addChild(new EntityNode((com.miretra.foundation.graph.NodeKey) key));
		// Folders are built after the entities are added, so the view has packages p and q above
		// the classes.
		new FolderBuilder(new DefaultNameStrategy(), null).build(view);

		PatternSearch search = new PatternSearch(view, text, caseSensitive);
		final boolean[] finished = { false };
		search.getChangeSupport().addPropertyChangeListener(PatternSearch.FINISHED, e -> finished[0] = true);
		search.run();
		// The event must have fired by the time run returns, so the results are complete here.
		assertTrue(finished[0]);
		List<String> names = new ArrayList<String>();
		for (ViewNode n : search.getResults())
			names.add(((HiViewObject) n).getQualifiedName(false));
		return names;
	}

	@Test
	void wildcardMatchesQualifiedNamesOfOnePackage() {
		// p.* matches both classes of p and nothing in q.
		assertEquals(List.of("p.A", "p.B"), search("p.*", false));
	}

	@Test
	void caseMattersOnlyWhenAsked() {
		// q.C is the only name with a c of either case, so ignoring case finds it.
		assertEquals(List.of("q.C"), search("c", false));
		// With case respected, lower-case c matches nothing, because C is upper-case.
		assertEquals(List.of(), search("c", true));
	}
}
