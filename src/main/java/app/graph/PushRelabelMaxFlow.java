package app.graph;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.GraphException;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.util.Stopwatch;

/**
 * MaxFlow-Algorithmus nach dem Preflow-Push-Verfahren.
 */
class PushRelabelMaxFlow
{

    private static final int INFINITY = Integer.MAX_VALUE;

    private Node[] nodes;

    private Edge[] edges;

    private int[] labels, excess, flow, capacity, labelCounts;

    private int  nodeCount, edgeCount;

    private Node source, sink;

    private Graph graph;

    private int phase, maxLabel, maxCapacity;

    private NodeBuffer activeNodes;

    private boolean ownsQueue;

    private NodeList minCutNodes, bfsQueue;

    private Statistics stats;

    private boolean hasInfiniteCapacity;
    

    private int workPerRelabel, workCounter;

    /**
     * Standard Vorbelegung dieses Faktors: 5.
     * 
     * Dieser Faktor bezeichnet den Quotienten aus der Anzahl bis zum 
     * globalem Relabel und der Anzahl der Kanten.
     */
    private int relabelFactor = 5;


    public PushRelabelMaxFlow() {
	stats = new Statistics();
	ownsQueue = true;
    }

    /**
     * @return Statistikausgabe als String.
     * @see PushRelabelMaxFlow#computeMaxFlow
     */
    public String getStatisticsText() {
	return stats.toString();
    }

    /**
     * @return der Relabel-Faktor.
     */
    public int getRelabelFactor() {
	return relabelFactor;
    }

    /**
     * @param relabelFactor der Relabel-Faktor
     * @see PushRelabelMaxFlow#getRelabelFactor
     */
    public void setRelabelFactor(int relabelFactor) {
	this.relabelFactor = relabelFactor;
    }

    /**
     * Setzt eine externe <CODE>NodeBuffer</CODE> Datenstruktur fuer die 
     * aktiven Knoten. Ohne diesen Aufruf verwendet 
     * <CODE>PushRelabelMaxFlow</CODE> eine eigene interne.
     */
    void setQueue(NodeBuffer queue) {
	ownsQueue = false;
	activeNodes = queue;
    }

    /**
     * Diese Methode berechnet den maximalen Fluss in dem Netzwerk 
     * <CODE>(graph, capacities)</CODE> zwischen Quelle <CODE>source</CODE> und 
     * Senke <CODE>sink</CODE> und gibt den Wert des maximalen Fluss zurueck.
     * Kapazitaet <CODE>Integer.MAX_VALUE</CODE> gilt als unendlich.
     *
     * @param graph Das Netzwerk.
     * @param source Die Quelle aus dem Netzwerk.
     * @param sink Die Senke aus dem Netzwerk.
     * @param capacities Kapazitaetsabbildung im Netzwerk
     * @param flowMap nimmt nachher den Flusswert jeder Kante auf.
     */
    public int computeMaxFlow(Graph graph,
			      Node source,
			      Node sink,
			      DataProvider capacities,
			      EdgeMap flowMap) {
	stats.reset();
	if (sink == source) {
	    throw new GraphException("source == sink");
	}

	// Without an edge leaving the source or entering the sink the flow is 0, and flowMap is left
	// unwritten.
	if (source.outDegree() == 0 || sink.inDegree() == 0) {
	    // no flow possible
	    stats.updateTime();
	    return 0;
	}
	initialize(graph, source, sink, capacities);

	int _i1, _i2;

	// Hauptschleife : solange es aktive Knoten gibt
    while (true) {
	// Null means no active node is left. Only the end of phase 2 stops the loop; the end of phase
	// 1 starts phase 2.
	Node v = activeNodes.poll();
	if (v == null) {
	    if (phase == 2) break;

	    // Phase 1 beendet: globales Relabel, die Knoten ohne Weg zur
	    // Senke bilden den Schnitt, danach startet Phase 2.
	    for (int k = 0; k < nodeCount; k++) labels[k] = nodeCount;
	    // globalRelabel treats label nodeCount as unvisited, hence the reset before it. Nodes
	    // still at nodeCount afterwards have no residual path to the sink and form the source side
	    // of the cut. They get maxLabel so that relabelFromSource picks them up.
	    globalRelabel();
	    for (int k = 0; k < nodeCount; k++)
		if (labels[k] == nodeCount) {
		    minCutNodes.add(nodes[k]);
		    labels[k] = maxLabel;
		}
	    phase = 2;
	    relabelFromSource();
	    continue;
	}

	_i1 = v.index();
	if (v == sink) continue;
	// In phase 1 a node cut off from the sink keeps its excess until phase 2.
	if ((labels[_i1] == nodeCount) && (phase == 1)) continue;

	int overflow = excess[_i1], _my_label = labels[_i1], _min_label = Integer.MAX_VALUE;

	if (labels[_i1] < nodeCount) {
	    for (EdgeCursor adjEdges = v.outEdges();
		 adjEdges.ok();
		 adjEdges.next()) {
		stats.inspections++;
		Edge a = adjEdges.edge();
		_i2 = a.index();
		// _i1 is reused here for the residual capacity of a. It is reset to v.index() further
		// down.
		_i1 = capacity[_i2] - flow[_i2];
		if (_i1 != 0) {
		    Node u = a.target();
		    int _label = labels[u.index()];
		    // Excess moves only to a lower label. Otherwise the lowest label seen on a residual
		    // edge is kept as the relabel target.
		    if (_label < _my_label) {
			stats.pushes++;
			// Only a node whose excess was 0 is queued, so no node is queued twice.
			if (excess[u.index()] == 0)activeNodes.push(u, _label);
			// The rest of the overflow fits, so all of it moves and the scan stops.
			if (overflow <= _i1) {
			    excess[u.index()] += overflow;
			    flow[_i2] += overflow;
			    overflow = 0;
			    break ;
			}
			excess[u.index()] += _i1;
			flow[_i2] += _i1;
			overflow -= _i1;
		    } else if (_label < _min_label) _min_label = _label;
		}
	    }
	}
	// Leftover excess goes back along in-edges and cancels flow there. The residual capacity on
	// such an edge equals its current flow.
	if (overflow > 0) {
	    for (EdgeCursor adjEdges = v.inEdges();
		 adjEdges.ok();
		 adjEdges.next()) {
		stats.inspections++;
		Edge a = adjEdges.edge();
		_i2 = a.index();
		if (flow[_i2] != 0) {
		    Node u = a.source();
		    int _label = labels[u.index()];
		    if (_label < _my_label) {
			stats.pushes++;
			if(excess[u.index()] == 0)
				    activeNodes.push(u, _label);
			if (overflow <= flow[_i2]) {
			    flow[_i2] -= overflow;
			    excess[u.index()] += overflow;
			    overflow = 0;
			    break ;
			}
			excess[u.index()] += flow[_i2];
				overflow -= flow[_i2];
			flow[_i2] = 0;
		    } else if (_label < _min_label) {
				_min_label = _label;
		    }
		}
	    }
	}

	excess[_i1 = v.index()] = overflow;
	if (overflow <= 0) continue;

			// Local relabels run until the inspections pass workCounter. Then one global relabel
			// is made and the limit moves on by workPerRelabel. For example, factor 5 with 200
			// edges gives a global relabel about every 1000 inspections.
			if (stats.inspections <= workCounter) {
		    // Relabel
		    stats.relabels++;
		    if (phase == 1) {
			// The pre-decrement always runs, so v always leaves its old label count. If v was the
			// last node on its label, or the new label could not stay below nodeCount, v is lifted
			// to nodeCount.
			if ((--labelCounts[_my_label]) == 0 || _min_label >= nodeCount - 1) {
			    labels[_i1] = nodeCount;
			    if (_min_label < nodeCount) {

				// GAP
				bfsQueue.add(v);
			    while (! bfsQueue.isEmpty()) {
				v = bfsQueue.popNode();
				_i2 = v.index();

				stats.gaps++;
				// SuchSchleife 
				for (EdgeCursor adjEdges = v.outEdges();
				     adjEdges.ok();
				     adjEdges.next()) {
				    Edge a = adjEdges.edge();
				    _i2 = a.index();
				    Node u = a.target();
				    int _i = u.index();
				    if ((flow[_i2] < capacity[_i2]) &&
					labels[_i] < nodeCount) {
					bfsQueue.add(u);
					labelCounts[labels[_i]]--;
					labels[_i] = nodeCount;
				    }
				}
				for (EdgeCursor adjEdges = v.inEdges();
				     adjEdges.ok();
				     adjEdges.next()) {
				    Edge a = adjEdges.edge();
				    _i2 = a.index();
				    Node u = a.source();
				    int _i = u.index();
				    if ((flow[_i2] > 0) &&
					labels[_i] < nodeCount) {
						bfsQueue.add(u);
						labelCounts[labels[_i]]--;
						labels[_i] = nodeCount;
				    }
				}
			    } /* gap */
			    }
			} else {
			    // The new label is one above the lowest label seen on a residual edge. v still has
			    // excess, so it is queued again.
			    labels[_i1] = ++_min_label;
			    labelCounts[_min_label]++;
			    activeNodes.offer(v, _min_label);
			}
		    } else {
			// Phase 2 keeps no label counts.
			labels[_i1] = ++_min_label;
			activeNodes.offer(v, _min_label);
		    }
		} else {
		    // Globales Relabel
		    workCounter += workPerRelabel;
		    stats.globalRelabels++;
		    // The queue is emptied because globalRelabel offers every active node it reaches anew.
		    activeNodes.clear2();

			if(phase == 1) {
		    for (int k = 0; k < nodeCount; k++)
			labels[k] = nodeCount;
			globalRelabel();


		    // No active node reaches the sink any more, so phase 1 ends just as when the queue
		    // runs dry.
		    if(activeNodes.isEmpty2()) {
			for (int k = 0; k < nodeCount; k++)
			    if (labels[k] == nodeCount) {
			    minCutNodes.add(nodes[k]);
			    labels[k] = maxLabel;
			}
			phase = 2;
			relabelFromSource();
		    }

		    }
		    else {
				// In phase 2 the cut nodes go back to maxLabel so that relabelFromSource can
				// recompute them.
				for (NodeCursor nc = minCutNodes.nodes(); nc.ok(); nc.next()) {
					labels[nc.node().index()] = maxLabel;
				}
		    	relabelFromSource();
		    	}
		}
    }

	    // Pruefung des Ergebnisses
	    if (!isFlowValid()) System.err.println("checkMaxFlow failed !");

	    for (int k = 0; k < edgeCount; k++)
	    if (hasInfiniteCapacity && (flow[k] == maxCapacity)) {
		flowMap.setInt(edges[k], Integer.MAX_VALUE);
	    } else flowMap.setInt(edges[k], flow[k]);
	    
	    stats.updateTime();
	    
	    // A sink excess of at least that value is reported as infinite.
	    if (hasInfiniteCapacity && (excess[_i1=sink.index()] >= maxCapacity))
	    return Integer.MAX_VALUE;
	    return excess[sink.index()];
    }


    /**
     * <CODE>initialize</CODE> legt die Datenstrukturen an, liest die 
     * Kapazitaeten aus <CODE>capacities</CODE>, saettigt alle ausgehenden 
     * Kanten der Quelle und berechnet die initialen Labels.
     * Unendliche Kapazitaeten werden durch einen endlichen Wert ersetzt, 
     * der groesser als jeder moegliche Fluss ist.
     * @param source Die Quelle aus dem Netzwerk.
     */
    private void initialize(Graph graph, Node source, Node sink, 
			    DataProvider capacities) {

	this.graph = graph;
	this.source = source;
	this.sink = sink;
	nodeCount = this.graph.nodeCount();
	edgeCount = this.graph.edgeCount();
	// Labels range from 0 to 2n-1, e.g. 19 for 10 nodes. The BucketQueue is sized by this value.
	maxLabel = 2 * nodeCount - 1;

	phase = 1;

	nodes = this.graph.getNodeArray();
	edges = new Edge[edgeCount];

	labels = new int[nodeCount];
	excess = new int[nodeCount];
	flow = new int[edgeCount];
	capacity = new int[edgeCount];

	if (ownsQueue) activeNodes = new BucketQueue(maxLabel);

	bfsQueue = new NodeList();
	minCutNodes = new NodeList();


	workPerRelabel = relabelFactor * edgeCount;
	workCounter = workPerRelabel;

	// Kapazitaeten einlesen und die groesste endliche Kapazitaet merken.
	// Gibt es unendliche Kapazitaeten, werden diese durch
	// (groesste Kapazitaet * Kantenanzahl + 1) ersetzt.
	int _i;
	maxCapacity = 0;
	hasInfiniteCapacity = false;
	for (EdgeCursor adjEdges = this.graph.edges(); adjEdges.ok(); adjEdges.next()) {
	    Edge a = adjEdges.edge();
	    _i = a.index();
	    int feasibleflow = capacities.getInt(a);
	    
	    if (feasibleflow < 0) throw new GraphException("found negative capacity");
		
		if (feasibleflow == INFINITY) hasInfiniteCapacity = true;
		else if (feasibleflow > maxCapacity) maxCapacity = feasibleflow;
	    edges[_i] = a;
	    capacity[_i] = feasibleflow;
	}
	if (hasInfiniteCapacity) {
	    // The replacement exceeds any sum of finite capacities. For example, a largest capacity of
	    // 7 with 4 edges gives 29, above the possible 28. A negative result shows int wraparound.
	    maxCapacity = maxCapacity * edgeCount + 1;
	    if (maxCapacity < 0) throw new RuntimeException("MaxFlow Error:  Integer-Overflow by infinity scaling!");
	    for (_i = 0; _i < edgeCount; _i++)
	    if (capacity[_i] == INFINITY) capacity[_i] = maxCapacity;
	}
	// outDegree is at least 1 here because of the early return in computeMaxFlow.
	if (INFINITY / source.outDegree() < maxCapacity) System.err.println("Warning: Integer-Overflow possible!");


	// alle ausgehenden Kanten der Quelle werden gesaettigt
	for (EdgeCursor adjEdges = source.outEdges(); adjEdges.ok(); adjEdges.next()) {
	    Edge a = adjEdges.edge();	
	    _i = a.index();
	    int cf = capacity[_i];
	    
		if (cf == 0) continue ;
	    flow[_i] = cf;
	    excess[a.target().index()] += cf;
	    // The source excess goes negative by the amount sent. Only positive excess is ever
	    // offered, so the source never becomes active.
	    excess[source.index()] -= cf;
	}


	// Label nodeCount marks a node as not yet reached by globalRelabel.
	for (int k = 0; k < nodeCount; k++) labels[k] = nodeCount;
	globalRelabel();
	
    }


    /**
     * Berechnet die Distanzlabels per Breitensuche (Breadth First Search, BFS)
     * rueckwaerts von der Senke im Residualnetz. Erreichte Knoten mit 
     * Ueberschuss werden als aktiv eingetragen.
     */
    private void globalRelabel() {
	int _i, _label, _counter, _i2;
	Edge a;
	bfsQueue.add(sink);
	labels[sink.index()] = 0;
	// labelCounts is rebuilt on every call, starting with the sink alone on label 0.
	labelCounts = new int[nodeCount];
	labelCounts[0] = 1;

	while (! bfsQueue.isEmpty()) {
	    Node v = bfsQueue.popNode();

	    _i2 = v.index();

	    _label = labels[_i2] + 1;

	    for (EdgeCursor adjEdges = v.outEdges(); adjEdges.ok(); adjEdges.next()) {
		a = adjEdges.edge();
		_counter = a.index();
	
		// Flow on v→u lets u send back to v, so u lies one step further from the sink.
		if(flow[_counter] == 0) continue ;
	
		Node u = a.target();
		_i = u.index();
	
		if (labels[_i] < nodeCount) continue ;
	
		labels[_i] = _label;
		bfsQueue.add(u);
		labelCounts[_label]++;
	
		if(excess[_i] > 0)
			activeNodes.offer(u, _label);
	    }

	    for (EdgeCursor adjEdges = v.inEdges(); adjEdges.ok(); adjEdges.next()) {
		a = adjEdges.edge();
		_counter = a.index();

		// Remaining capacity on u→v lets u reach v.
		if (capacity[_counter] == flow[_counter]) continue ;

		Node u = a.source();
		_i = u.index();
	
		if (labels[_i] < nodeCount) continue ;
			labels[_i] = _label;
			bfsQueue.add(u);
			labelCounts[_label]++;
	
		if (excess[_i] < 1) continue ;
			activeNodes.offer(u, _label);
	    }
	}
    }

    /**
     * Setzt per Breitensuche (BFS) ausgehend von der Quelle die Labels der 
     * Schnittknoten, deren Label <CODE>maxLabel</CODE> ist, auf ihren 
     * Abstand zur Quelle plus <CODE>nodeCount</CODE>.
     */
    private void relabelFromSource() {
	int _label, _i, _i2;
	Edge a;
	bfsQueue.add(source);
	// Only nodes at maxLabel are relabelled. Each gets nodeCount plus its distance from the source
	// along edges carrying flow.
	labels[source.index()] = nodeCount;

	while (! bfsQueue.isEmpty()) {
	    Node v = bfsQueue.popNode();

	    _i2 = v.index();

	    _label = labels[_i2] + 1;
	    for (EdgeCursor adjEdges = v.outEdges(); adjEdges.ok(); adjEdges.next()) {
		a = adjEdges.edge();
		_i = a.index();
		if (flow[_i] == 0) continue ;
		
		Node u = a.target();
		_i2 = u.index();
		if (labels[_i2] != maxLabel) continue ;

		labels[_i2] = _label;
		if(excess[_i2] > 0) 
			activeNodes.offer(u, _label);
		bfsQueue.add(u);
	    }
	}
    }

    /**
     * Prueft, dass <CODE>0 <= f <= u</CODE> fuer jede Kante gilt, dass 
     * ausser Quelle und Senke jeder Knoten ausgeglichen ist und dass die 
     * Senke im Residualnetz nicht von der Quelle erreichbar ist.
     */
    private boolean isFlowValid() {
	// Kapazitaet
	int[] v = new int[nodeCount];
	for (int k = 0; k < edgeCount; k++) {
	    if ((flow[k] < 0) || (flow[k] > capacity[k])) {
		System.err.println("checkMaxFlow: found wrong flow value!");
		return false;
	    }
	    int from = edges[k].source().index();
	    int to = edges[k].target().index();
	    v[from] -= flow[k];
	    v[to] += flow[k];
	}

	for (int k = 0; k < nodeCount; k++)
	    if ((nodes[k] != source) && (nodes[k] != sink) &&
		(v[k] != 0)) {
	    System.err.println("checkMaxFlow: found wrong excess!");
	    return false;
		}

	boolean[] reached = new boolean[nodeCount];
	NodeList queue = new NodeList();
	queue.add(source);
	reached[source.index()] = true;
	
	while (! queue.isEmpty()) {
	    Node v0 = queue.popNode();
	    int id = v0.index();
	    for (EdgeCursor ec = v0.outEdges(); ec.ok(); ec.next()) {
		Edge e0 = ec.edge();
		int i0 = e0.index();
	
		Node t0 = e0.target();
		int id0 = t0.index();
		if (flow[i0] < capacity[i0] && (! reached[id0])) {
			reached[id0] = true;
			queue.add(t0);
		}
	    }
	    for (EdgeCursor ec = v0.inEdges(); ec.ok(); ec.next()) {
		Edge e0 = ec.edge();
		int i0 = e0.index();
	
		Node t0 = e0.source();
		int id0 = t0.index();
		if (flow[i0] > 0 && (! reached[id0])) {
			reached[id0] = true;
			queue.add(t0);
		}
	    }
	}
	if (reached[sink.index()]) {
	    System.err.println("checkMaxFlow: t reachable from s!");
	    return false;
	}
	else return true;
    }

    /**
     * Hilfsklasse zum Beobachten der MaxFlow-Verfahren.
     */
    static class Statistics
    {
	private String time;
	private Stopwatch timer = new Stopwatch();

	int relabels, pushes, inspections, globalRelabels, gaps;

	public void reset() {
	    relabels = pushes = inspections = globalRelabels = gaps = 0;
	    time = "0";
	    timer.start();
	    timer.reset();
	}

	public void updateTime() {
	    time = timer.toString();
	}
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("\nMaxFlow-Statistics:");
	    sb.append("\n   Time: ").append(time);
	    sb.append("\n   Pushes: ").append(pushes);
	    sb.append("\n   Inspections: ").append(inspections);
	    sb.append("\n   Relabels: ").append(relabels);
	    sb.append("\n   GlobalRelabels: ").append(globalRelabels);
	    sb.append("\n   Gaps: ").append(gaps);
	    return sb.toString();
	}
    }
}
