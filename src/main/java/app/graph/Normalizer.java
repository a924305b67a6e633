package app.graph;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Verschiedene Techniken, um fuer jeden Knoten den Kehrwert seiner 
 * Zeilensumme in einer NodeMap abzulegen.
 */
class Normalizer
{
    /**
     * Baut aus den Kantenwerten <CODE>distance</CODE> eine Matrix auf und 
     * ordnet jedem Knoten den Kehrwert der Summe seiner Zeile zu.
     * @param g Der Graph.
     * @param adjacencyMatrix NodeMap fuer die Kehrwerte der Zeilensummen
     * @param distance Kantenwerte des Graphen.
     * @param directed ob der Graph gerichtet ist oder nicht.
     */
    static void normalizeMatrix(Graph g,
				NodeMap adjacencyMatrix,
				DataProvider distance,
				boolean directed) {
	int i = 0;
	// mat follows the order of g.edges(), so MatrixOps.fillMatrix receives edge values in that
	// order.
	double[] mat = new double[g.edgeCount()];

	for (EdgeCursor ec = g.edges(); ec.ok(); ec.next(), i++)
	    mat[i] = distance.getDouble(ec.edge());

	int countNodes = g.nodeCount();
	double[][] matrix = new double[countNodes][countNodes];

	MatrixOps.fillMatrix(g, directed, mat, matrix);

	double sum;

	NodeCursor nc = g.nodes();

	// Row a is paired with the a-th node of g.nodes(). A row summing to 0 stores Infinity, because
	// double division by zero does not throw.
	for (int a = 0; a != countNodes; a++) {
	    sum = 0;
	    for (int b = 0; b != countNodes; b++)
		sum += matrix[a][b];

	    adjacencyMatrix.setDouble(nc.node(), 1 / sum);

	    nc.next();
	}
    }
    

    /**
     * Wie normalizeMatrix, aber die Zeile jedes Knotens wird einzeln 
     * berechnet.
     * @param g Der Graph.
     * @param adjacencyMatrix NodeMap fuer die Kehrwerte der Zeilensummen
     * @param directed ob der Graph gerichtet ist oder nicht.
     */ 
    static void normalizeEdges(Graph g,
			       NodeMap adjacencyMatrix,
			       boolean directed) {
	// arr is reused for every node, so each sum covers whatever the nodeCount slots hold after
	// fillRow.
	double[] arr = new double[g.nodeCount()];
	    
	for (NodeCursor nodes = g.nodes();
	     nodes.ok(); nodes.next()) {
	    Node n = nodes.node();
	    double sum = 0;
	    MatrixOps.fillRow(g, n, directed, arr);
		    
	    for (int i = 0; i != g.nodeCount(); i++)
		sum += arr[i];
		
	    // A zero row sum stores Infinity here as well.
	    adjacencyMatrix.setDouble(n, 1 / sum);
		    
	}
    }

}
