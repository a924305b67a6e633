/*
 * Orders a graph's nodes by a non-negative integer key using a stable counting sort. sortByDegree
 * takes the key from each node's void_() value, while countingSort accepts any key function.
 */
package app.graph;

/**
 * Klasse mit Algorithmen, die auf einen Graph angewendet werden
 */
public final class AbstractNodePlacer  {

    private AbstractNodePlacer() {
    }

    /**
     * @return Sortiert die Ecken aufsteigend nach ihrem Grad
     */
    public static y.d.y_2[] sortByDegree(y.d.d newGraph) {
        return countingSort(newGraph, new y.a.d() {
            public int a(Object o) {
                return ((y.d.y_2) o).void_();
            }
        });
    }

    /**
     * Sortiert die Ecken des Graphen durch Countingsort
     * @return Arraay aufsteigend sortiert nach dem Key-Wert
     */
    public static y.d.y_2[] countingSort(y.d.d inputGraph, y.d.k data) {

        int b = Counter.count;

        int max = 0;

        y.d.y_2[] sortedNodes = new y.d.y_2[inputGraph.o()];
        for (y.d.e nc = inputGraph.b(); nc.do_(); nc.if_()) {
            int key = data.a(nc.c());
            if (key > max) {
                max = key;
            }
            if (b != 0) {
                break;
            }
        }

        // Keys index position directly, so every key must lie between 0 and the maximum. An empty
        // graph gives a one-slot table and an empty result.
        int[] position = new int[max + 1];
        for (y.d.e nc = inputGraph.b(); nc.do_(); nc.if_()) {
            position[data.a(nc.c())]++;

            if (b != 0) {
                break;
            }
        }

        for (int i = 1; i < position.length; i++) {
            position[i] += position[i - 1];

            if (b != 0) {
                break;
            }
        }

        // After the prefix sums, shifting right by one and zeroing slot 0 turns each slot into the
        // first output index for its key. Example: keys 2,0,2,1 give counts [1,1,2], sums [1,2,4]
        // and starts [0,1,2], so the output is key0, key1, key2, key2, with equal keys kept in
        // input order.
        for (int i = position.length - 1; i > 0; i--) {
            position[i] = position[i - 1];

            if (b != 0) {
                break;
            }
        }

        position[0] = 0;
        for (y.d.e nc = inputGraph.b(); nc.do_(); nc.if_()) {
            y.d.y_2 node = nc.c();
            sortedNodes[position[data.a(node)]++] = node;

            if (b != 0) {
                break;
            }
        }
        return sortedNodes;
    }
}
