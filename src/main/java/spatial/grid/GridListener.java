/*
 * Mirrors graph events into a grid: codes 0 and 6 add the event's node and code 2 removes it, each
 * using graph.j(node) from the graph given by node.case_().
 */
package spatial.grid;

import layout.sequence.bh;
import y.d.aa;
import y.d.y_2;

public class GridListener
implements aa {
	private Grid grid;

	public GridListener(Grid grid) {
		this.grid = grid;
	}

	public void a(y.d.c ev) {
		if ((ev.do_() == 0)
				|| (ev.do_() == 6)) {
			y_2 node = (y_2)ev.a();
			bh graph = (bh)node.case_();
			grid.addNode(node, graph.j(node));
		}

		if (ev.do_() == 2) {
			y_2 node = (y_2)ev.a();
			bh graph = (bh)node.case_();
			grid.removeNode(node, graph.j(node));
		}
	}
}
