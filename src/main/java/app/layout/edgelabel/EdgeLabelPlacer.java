/*
 * Places edge labels in a layout run that calls back into this class through the ac interface.
 * a(context, bends, spacing) must run first: it sorts each edge's labels into edgeGroups,
 * registers labelOwners on the graph under EDGE_LABEL_REF and hands this placer to the context,
 * and t() later undoes these steps. While edges are split or merged, a(edge, successors), do__2,
 * for_ and a(predecessors, target) pass the label groups on to the new edges, and for_ ties one
 * node to each label through labelOwners. a(n) then collects candidate boxes, splits labelled
 * nodes into two sides, sweeps each side ascending and then descending to adjust box coordinates
 * against overlapping boxes, and finally positions every label.
 */
package app.layout.edgelabel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.util.ae;
import y.b.m;
import layout.sequence.a4;
import layout.sequence.a_2;
import y.c.b.d.n;
import app.label.d_2;
import app.layout.edgelabel.g;
import layout.sequence.bh;
import layout.sequence.bm;
import layout.sequence.i_2;
import app.layout.routing.ac;
import layout.sequence.o;
import layout.sequence.w;
import y.d.ab;
import y.d.x;
import y.d.y_2;
import y.d.z;

/**
 * Platzierung der Kantenlabel.
 */
public class EdgeLabelPlacer implements ac {

  /**
   * Key under which labelOwners is registered on the graph in a(context, bends, spacing) and
   * removed again in t().
   */
  public static final Object EDGE_LABEL_REF = "EDGE_LABEL_REF";
  /**
   * Boxes are widened by this gap in boundsWithPoint, and each sweep keeps this much space between
   * a moved box and the nearest overlapping box.
   */
  private static final double MARGIN = 5.0;

  /**
   * Set through a(g); s(), a(n), for_ and the labelSide lookups call it without a null check, so
   * it must be set before them.
   */
  protected g layouter;
  protected y.c.j.h context;
  protected bh graph;
  /**
   * Maps each edge to the ArrayList of its labels; filled in a(context, bends, spacing) and passed
   * on to successor edges as edges are split or merged.
   */
  protected y.d.j edgeGroups;
  /**
   * Maps each label node to its label; for_ fills it, labelOf reads it.
   */
  protected y.d.i labelOwners;
  protected w anchorLabel;
  /**
   * Per-edge spacing values given through do_; while it is null, for_ skips its spacing step.
   */
  protected y.d.j gapMap;
  /**
   * True only while s() runs, so a(edge, successors) sends those splits to for_ rather than do__2.
   */
  protected boolean updating = false;
  protected int spacing;
  /**
   * Created at the end of a(context, bends, spacing); for_ and u() skip it while it is null.
   */
  protected bm adjuster;
  /**
   * Every label collected in a(context, bends, spacing), kept in the order of the arrays in bends,
   * for u().
   */
  protected List allLabels = new ArrayList();

  /**
   * SLOT_0 and SLOT_1 make positionLabel replace targetY, SLOT_2 and SLOT_3 replace targetX, and
   * SLOT_4 keeps both.
   */
  private static final int SLOT_0 = 0;
  private static final int SLOT_1 = 1;
  private static final int SLOT_2 = 2;
  private static final int SLOT_3 = 3;
  private static final int SLOT_4 = 4;

  /**
   * Entry point that must run before any other method, since it sets graph, context and
   * edgeGroups.
   */
  public void a(y.c.j.h context, y.d.k bends, int spacing) {
    this.context = context;
    this.spacing = spacing;
    graph = (bh) context.d();
    edgeGroups = graph.t();
    labelOwners = graph.f();
    anchorLabel = null;
    graph.a(EDGE_LABEL_REF, labelOwners);

    //alle Labels den verschiedenen Edges zuordnen
    z edges = graph.int__3();
    while (edges.do_()) {
      y.d.h edge = edges.f();
      
      // Edges with no array in bends get no group, so later edgeGroups lookups for them return
      // null.
      o[] current = (o[]) bends.for_(edge);
      if (current != null) {
        // Labels are copied into a new list, so sorting below leaves the array from bends in its
        // order.
        List labels = new ArrayList(current.length);
        for (int i = 0; i < current.length; i++) {
          labels.add(current[i]);
          if (g.int_) break;
        }   
        
        // Added before sorting, so allLabels keeps the array order, not the order of
        // EdgeOrderComparator.
        allLabels.addAll(labels);
        
        //Labels dieser Kante nach ihrer Art sortieren
        y.a.w.a(labels, new EdgeOrderComparator());
        edgeGroups.a(edge, labels);
        // Only the first edge whose model array is non-empty sets anchorLabel; it stays null if no
        // edge has one.
        if (anchorLabel == null) {
          i_2[] labelmodels = graph.byte_(edge);
          if (labelmodels != null && labelmodels.length > 0) {
            anchorLabel = labelmodels[0].new_();
          }
        }
      }
      edges.if_();
      if (g.int_) break;
    }
    // Passed to the context only after every group exists; t() passes it to context.a.
    context.if__4(this);  
    adjuster = new bm();
  }

  public void do_(y.d.j spaceBetweenEdges) {
    this.gapMap = spaceBetweenEdges;  
  }
  
  public void a(g layouter){
    this.layouter = layouter;  
  }

  /**
   * Reverses a(context, bends, spacing), so that method must have run first or graph is still
   * null.
   */
  public void t() {
    //Registrierungen am Graphen wieder aufheben
    graph.int__4(EDGE_LABEL_REF);
    graph.a(edgeGroups);
    graph.a(labelOwners);
    
    //deinstalliert sich selbst
    context.a(this);
  }
  
  /**
   * Calls layouter.do__3 with the group size for each edge that context.int_ rejects and that has
   * a non-empty group; edges without a group are skipped.
   */
  public void s() {
    updating = true;
    //Edges-Array des Graphen durchlaufen
    y.d.h[] allEdges = graph.d();
    //Laufvariable i laueft ueber das Array allEdges
    for (int i = 0; i < allEdges.length; i++) {
      y.d.h edge = allEdges[i];
      if (!context.int_(edge)) {
        //Gruppe aller Labels dieser Kante
        ArrayList group = (ArrayList) edgeGroups.for_(edge);
        if (group != null) {
          int groupsize = group.size();
          if (groupsize != 0) {
            layouter.do__3(edge, groupsize);
          }
        }
      }
      if (g.int_) break;
    }
    updating = false;
  }

  /**
   * Widens bounds by MARGIN on every side, then stretches the box until p lies inside. Example:
   * bounds built from 10, 20, 30, 40 and p giving 0 and 100 become 5, 15, 40, 50, and the result
   * is 0, 15, 45, 85.
   */
  private static y.b.k boundsWithPoint(y.b.k bounds, m p) {
    y.b.k res = new y.b.k(
        bounds.f() - MARGIN,
        bounds.g() - MARGIN,
        bounds.c() + 2 * MARGIN,
        bounds.d() + 2 * MARGIN);
    double minX = Math.min(res.f(), p.a());
    double minY = Math.min(res.g(), p.if_());
    double maxX = Math.max(res.f() + res.c(), p.a());
    double maxY = Math.max(res.g() + res.d(), p.if_());
    return new y.b.k(minX, minY, maxX - minX, maxY - minY);
  }	
	
  /**
   * Runs four sweeps: right side ascending, left side ascending, right side descending, left side
   * descending. Ascending sweeps lower a box's coordinate toward the far edge of overlapping
   * boxes, and descending sweeps raise it toward their near edge. The right side works on f/c with
   * ">" and "<", and the left side on g/d with "_" and "^". Each moved box is stored as a new
   * handle in labelBoxes and written to its node through graph.a, so later steps read the moved
   * box.
   */
  public void a(n candidateSource) {
    ab boxes; 
    y.d.e edges;
    x leftSide = new x();
    x rightSide = new x();
    boxes = new ab();
    y.d.i labelBoxes = ae.do_();
    y.d.i nodeLabels = ae.do_();
    y.d.e nodes = graph.b();
    while (nodes.do_()) {
      y_2 v = nodes.c();

      // Each candidate box gets a handle from boxes.int_, kept in labelBoxes; boxes.a turns the
      // handle back into the rectangle later on.
      y.d.g candidates = candidateSource.a(graph, v).a();
      for (; candidates.do_(); candidates.if_()){
        y.b.k rect = (y.b.k) candidates.for_();
        labelBoxes.a(v, boxes.int_(rect));
        if (g.int_) break;
      }
      
      // Only nodes owning a label are sorted into a side; the rest keep only their candidate
      // boxes.
      if (labelOf(v) != null) {
        y.c.b.f.b dir = layouter.case__2(v.goto_());
        if (dir.int_()) { 
          // rechts
          rightSide.add(v);
          // The sort key is graph.h for right-side nodes and graph.void__2 for left-side nodes, so
          // each side is ordered by the coordinate its sweeps move.
          nodeLabels.a(v, graph.h(v));
          if (g.int_){
            leftSide.add(v);
            nodeLabels.a(v, graph.void__2(v));
          }
        }
        else { 
          // links
          leftSide.add(v);
          nodeLabels.a(v, graph.void__2(v));
        }
      }
      nodes.if_();
      if (g.int_) break;
    }

    // Labels nach ihrer Koordinate aufsteigend ordnen
    CoordinateComparator comparator = new CoordinateComparator(nodeLabels, false);
    rightSide.a(comparator);
	
    //Bewegen der Labels in die erste Richtung
    boolean ok;
    edges = rightSide.f();
    while (edges.do_()) {
      y_2 v = edges.c();
      byte kind = labelOf(v).long_().m();
      ok = layouter.d(v.goto_());
      if (g.int_) break;
      // e is v.c() when layouter.d holds for v.goto_(), otherwise v.goto_(); adjacent is always
      // the other of the two edges.
      y.d.h e = ok ? v.c() : v.goto_(); 
      y.d.h adjacent = layouter.d(v.goto_()) ? v.goto_() : v.c();
      // Kind 1 takes its lower bound from the node of adjacent, kind 2 from the node of e; each
      // case runs only for the matching string from layouter.byte__3.
      if (kind == 1){
        if (layouter.byte__3(e).equals(">")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          double left = graph.h(adjacent.h()) + graph.d(adjacent.h());
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          // The strip runs from left to the far edge of the widened box, at the box's height, so
          // only boxes between the bound and the label count.
          ab relevantBoxes = filterOverlapping(new y.b.k(left, box.g(), box.f() + box.c() - left, box.d()), boxes);
          double xmax = left;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k) bc.for_();
            xmax = Math.max(xmax, bbox.f() + bbox.c());
            if (g.int_) break;
          }
          //Koordinaten der neuen Box
          double nx = Math.min(xmax + MARGIN, rbox.f());
          rbox = new y.b.k(nx, rbox.g(), rbox.c(), rbox.d());
          //Aktualisiere die Knoteninformation
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      if (kind == 2){
        if (layouter.byte__3(e).equals("<")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          double left = graph.h(e.h()) + graph.d(e.h());
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          ab relevantBoxes = filterOverlapping(new y.b.k(left, box.g(), box.f() + box.c() - left, box.d()), boxes);
          double xmax = left;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k)bc.for_();
            xmax = Math.max(xmax, bbox.f() + bbox.c());
            if (g.int_) break;
          }    	      
          double nx = Math.min(xmax + MARGIN, rbox.f());
          rbox = new y.b.k(nx, rbox.g(), rbox.c(), rbox.d());
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      edges.if_();
      if (g.int_) break;
    }
    
    //Links
    leftSide.a(comparator);
    edges = leftSide.f();
    while (edges.do_()) {
      y_2 v = edges.c();
      byte kind = labelOf(v).long_().m();
      y.d.h e = layouter.d(v.goto_()) ? v.c() : v.goto_(); 
      y.d.h adjacent = layouter.d(v.goto_()) ? v.goto_() : v.c();
      if (kind == 1){
        if (layouter.byte__3(e).equals("_")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          // Vertical counterpart of the right-side bound: graph.void__2 plus graph.k of the node.
          double top = graph.void__2(adjacent.h()) + graph.k(adjacent.h());
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          ab relevantBoxes = filterOverlapping(new y.b.k(box.f(), top, box.c(), box.g() + box.d() - top), boxes);
          double ymax = top;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k) bc.for_();
            ymax = Math.max(ymax, bbox.g() + bbox.d());
            if (g.int_) break;
          }
          // Example: ymax 30 and rbox.g() 50 give ny 35; ymax 60 leaves ny at 50.
          double ny = Math.min(ymax + MARGIN, rbox.g());
          rbox = new y.b.k(rbox.f(), ny, rbox.c(), rbox.d());
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      if (kind == 2){
        if (layouter.byte__3(e).equals("^")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          double top = graph.void__2(e.h()) + graph.k(e.h());
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          ab relevantBoxes = filterOverlapping(new y.b.k(box.f(), top, box.c(), box.g() + box.d() - top), boxes);
          double ymax = top;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k) bc.for_();
            ymax = Math.max(ymax, bbox.g() + bbox.d());
            if (g.int_) break;
          }
          double ny = Math.min(ymax + MARGIN, rbox.g());
          rbox = new y.b.k(rbox.f(), ny, rbox.c(), rbox.d());
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      edges.if_();
      if (g.int_) break;
    }
    
    // Labels nach ihrer Koordinate absteigend ordnen und in die Gegenrichtung bewegen
    //rechts:
    comparator = new CoordinateComparator(nodeLabels, true);
    rightSide.a(comparator);
    edges = rightSide.f();
    while (edges.do_()) {
      y_2 v = edges.c();
      byte kind = labelOf(v).long_().m();
      ok = layouter.d(v.goto_());
      if (g.int_) break;
      y.d.h e = ok ? v.c() : v.goto_(); 
      y.d.h adjacent = layouter.d(v.goto_()) ? v.goto_() : v.c();
      if (kind == 2){
        if (layouter.byte__3(e).equals(">")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          // Here the upper bound is graph.h of the node alone, with no added extent; kind 1 takes
          // it from adjacent instead of e.
          double right = graph.h(e.h());
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          ab relevantBoxes = filterOverlapping(new y.b.k(box.f(), box.g(), right - box.f(), box.d()), boxes);
          double mymin = right;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k) bc.for_();
            mymin = Math.min(mymin, bbox.f());
            if (g.int_) break;
          }    	    
          //Koordinaten der neuen Box
          double nx = Math.max(mymin - MARGIN - rbox.c(), rbox.f());
          rbox = new y.b.k(nx, rbox.g(), rbox.c(), rbox.d());
          //Aktualisiere die Knoteninformation
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      if (kind == 1){
        if (layouter.byte__3(e).equals("<")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          double right = graph.h(adjacent.h());
          
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          ab relevantBoxes = filterOverlapping(new y.b.k(box.f(), box.g(), right - box.f(), box.d()), boxes);
          double mymin = right;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k) bc.for_();
            mymin = Math.min(mymin, bbox.f());
            if (g.int_) break;
          }    	      
          double nx = Math.max(mymin - MARGIN - rbox.c(), rbox.f());
          rbox = new y.b.k(nx, rbox.g(), rbox.c(), rbox.d());
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      edges.if_();
      if (g.int_) break;
    }
    
    //links
    leftSide.a(comparator); 
    edges = leftSide.f();
    while (edges.do_()) {
      y_2 v = edges.c();
      byte kind = labelOf(v).long_().m();
      y.d.h e = layouter.d(v.goto_()) ? v.c() : v.goto_(); 
      y.d.h adjacent = layouter.d(v.goto_()) ? v.goto_() : v.c();
      if (kind == 1){
        if (layouter.byte__3(e).equals("^")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          // Vertical counterpart: graph.void__2 of the node bounds the strip from below.
          double bottom = graph.void__2(adjacent.h());
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          ab relevantBoxes = filterOverlapping(new y.b.k(box.f(), box.g(), box.c(), bottom - box.g()), boxes);
          double mymin = bottom;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k) bc.for_();
            mymin = Math.min(mymin, bbox.g());
            if (g.int_) break;
          }    	      
          // Example: mymin 100, rbox.d() 10 and rbox.g() 40 give ny 85.
          double ny = Math.max(mymin - MARGIN - rbox.d(), rbox.g());
          rbox = new y.b.k(rbox.f(), ny, rbox.c(), rbox.d());
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      if (kind == 2){
        if (layouter.byte__3(e).equals("_")){
          y.b.k rbox = (y.b.k) boxes.a((y.d.l) labelBoxes.for_(v));
          
          double bottom = graph.void__2(e.h());
          y.b.k box = boundsWithPoint(rbox, graph.f(e));
          ab relevantBoxes = filterOverlapping(new y.b.k(box.f(), box.g(), box.c(), bottom - box.g()), boxes);
          double mymin = bottom;
          for (y.d.g bc = relevantBoxes.a(); bc.do_(); bc.if_()){
            y.b.k bbox = (y.b.k) bc.for_();
            mymin = Math.min(mymin, bbox.g());  	      	
            if (g.int_) break;
          }    	      
          double ny = Math.max(mymin - MARGIN - rbox.d(), rbox.g());
          rbox = new y.b.k(rbox.f(), ny, rbox.c(), rbox.d());
          labelBoxes.a(v, boxes.int_(rbox));
          graph.a(v, rbox.e());
        }
      }
      edges.if_();
      if (g.int_) break;
    }
    
    //Labels an ihren endgueltigen Positionen setzen
    edges = graph.b();
    while (edges.do_()) {
      y_2 v = edges.c();
      o bp = labelOf(v);
      if (bp != null) {
        positionLabel(bp, v);
        layouter.a(v);
      }
      edges.if_();
      if (g.int_) break;
    }

  }
  
  /**
   * Returns a new ab holding each box for which y.b.k.a(bbox, rect) holds or do__2 holds in either
   * order; nothing is added to boxes.
   */
  private ab filterOverlapping(y.b.k rect, ab boxes){
    ab res = new ab();
    for (y.d.g bc = boxes.a(); bc.do_(); bc.if_()){
      y.b.k bbox = (y.b.k)bc.for_();
      if (y.b.k.a(bbox, rect) || 
          bbox.do__2(rect) ||
          rect.do__2(bbox)){
        res.add(bbox);
      }
      if (g.int_) break;
    }
    return res;
  }

  /**
   * While s() runs, splits go to for_, which creates the label nodes; at any other time do__2 only
   * redistributes the groups.
   */
  public void a(y.d.h edge, y.d.h[] successors) {
    if (updating) {
      for_(edge, successors);
      if (!g.int_) return;
    }
    do__2(edge, successors);
  }


  /**
   * Returns early when the edge has no group, an empty group, or fewer than two successors.
   */
  public void do__2(y.d.h edge, y.d.h[] successors){
    //die Ursprungsgruppe der Kante
    ArrayList group = (ArrayList) edgeGroups.for_(edge);
    if (group == null || group.isEmpty() || successors.length < 2) return;
    ArrayList firstSet = new ArrayList();
    ArrayList secondSet = new ArrayList();
    ArrayList thirdSet = new ArrayList();
    //Successors nach den Labels auf der Kante zu verteilen
    // Labels mit A() kommen in den 3. Satz,
    // Labels ohne s() und ohne A() in den 2. Satz,
    // die anderen Labels kommen in den 1. Satz
    for (Iterator iterator = group.iterator(); iterator.hasNext();) {
      o bp = (o) iterator.next();
      bp.long_().m();
      a_2 labelModel = bp.long_();
      // Since A() is already false at the next test, it only checks that s() is false; so firstSet
      // holds labels with s() and without A().
      boolean primary = labelModel.A();
      if (primary) {
        thirdSet.add(bp);
        continue;
      }
      if (!(labelModel.s() || labelModel.A())) {
        secondSet.add(bp);
        continue;
      }
      firstSet.add(bp);
    }
    //erstmal die einfachen Faelle, mit nur 2 Successors
    if (successors.length == 2) {
      edgeGroups.a(successors[0], firstSet);
      thirdSet.addAll(secondSet);
      edgeGroups.a(successors[1], thirdSet);
      return;
    }
    //andere Verteilung, wenn mehr als 2 Successors vorhanden 
    y.d.h firstEdge = successors[0];
    y.d.h secondEdge = successors[successors.length - 1];
    y.d.h thirdEdge = successors[((successors.length + 1) / 2) - 1];
    edgeGroups.a(firstEdge, firstSet);
    edgeGroups.a(secondEdge, secondSet);
    edgeGroups.a(thirdEdge, thirdSet);
  }

  /**
   * erzeugt ein neues Abstandsobjekt mit den Werten 0, 0 und dem uebergebenen Abstand
   */
  private static d_2 createRange(double horizontalAndVerticalSpacing) {
    d_2 layoutSettings = new d_2();
    layoutSettings.a(0d);
    layoutSettings.do_(0d);
    layoutSettings.if_(horizontalAndVerticalSpacing);
    return layoutSettings;
  }
  
  /**
   * Needs a group for edge and at least as many successors as labels, since both are read without
   * checks.
   */
  public void for_(y.d.h edge, y.d.h[] successors) {
    //Die Ursprungsgruppe der Kante
    ArrayList group = (ArrayList) edgeGroups.for_(edge);
    // In the spacing step below, side.a() is called directly, so there the edge direction must be
    // one of the four that labelSide maps.
    a4 side = labelSide(edge);
    if (gapMap != null && gapMap.for_(edge) != null) {
      d_2 layoutSettings = (d_2) gapMap.for_(edge);
      int labelSpace = 0;
      for (int i = 0; i < group.size(); i++) {
        o label = (o) group.get(i);
        if (adjuster != null){
          adjuster.a(graph, label, side);
        }
        if (side.a()) {
          // Sums the floored goto_ or case_ of every label, chosen by the side, after the adjuster
          // has run on each label.
          labelSpace += (int) Math.floor(label.goto_());
        }
        else {
          labelSpace += (int) Math.floor(label.case_());
        }
        if (g.int_) break;
      }
      // The space needed without labels is the larger of a() + for_() and do__2() from the edge's
      // settings, rounded up.
      int noneLabelSpace = (int) Math.ceil(Math.max(layoutSettings.a() + layoutSettings.for_(), layoutSettings.do__2()));
      if (noneLabelSpace > labelSpace) {
        // der freie Platz wird in Vielfachen von spacing auf die Zwischenraeume verteilt,
        // der erste Successor erhaelt zusaetzlich den Rest
        int overAll = spacing * ((noneLabelSpace - labelSpace) / (spacing * (group.size() + 1)));
        int leftOver = noneLabelSpace - labelSpace - overAll * (group.size() + 1);
        for (int i = 0; i < successors.length; i++) {
          if (i == 0) {
            gapMap.a(successors[i], createRange(overAll + leftOver));
            continue;
          }
          gapMap.a(successors[i], createRange(overAll));
          if (g.int_) break;
        }
      }
    }
    // Label i is tied to the node successors[i].h(): context.byte__3 is called on it, labelOwners
    // maps it to the label, and its offset comes from labelOffset.
    for (int i = 0; i < group.size(); i++) {
      y_2 successor = successors[i].h();
      context.byte__3(successor);
      o bp = (o) group.get(i);
      labelOwners.a(successor, bp);
      y.b.i offset = labelOffset(bp, edge);
      graph.a(successor, offset);
      if (g.int_) break;
    }    
  }
  
  /**
   * Maps the four known directions of layouter.case__2 to the four a4 sides; any other direction
   * gives null.
   */
  private a4 labelSide(y.d.h edge){
    a4 labelSide = null;
    y.c.b.f.b direction =  layouter.case__2(edge);
    if (y.c.b.f.b.do_.do__3(direction)) {
      labelSide = a4.if_;
    }
    else if (y.c.b.f.b.byte_.do__3(direction)) {
      labelSide = a4.int_;
    }
    else if (y.c.b.f.b.new_.do__3(direction)) {
      labelSide = a4.for_;
    }
    else if (y.c.b.f.b.case_.do__3(direction)) {
      labelSide = a4.do_;
    }
    return labelSide;
  }
  
  /**
   * Uses case_ as width and goto_ as height, and unless labelModel.e() holds, adds the model's
   * n(), floored at zero, to width for sides for_ and if_ or to height for do_ and int_. Example:
   * case_ 40 with n() 6 gives width 46; n() -3 leaves 40.
   */
  private y.b.i labelOffset(o bp, y.d.h edge){
    a4 labelSide = labelSide(edge);

    a_2 labelModel = bp.long_();
    double width = bp.case_();
    double height = bp.goto_();
    if (!labelModel.e()) {
      if (labelSide == a4.for_ || labelSide == a4.if_) {
        width += Math.max(0d, labelModel.n());
      }
      if (labelSide == a4.do_ || labelSide == a4.int_) {
        height += Math.max(0d, labelModel.n());
      }
    }

    return new y.b.i(width, height);
  }
  
  private void positionLabel(o bp, y_2 label){
    // The edge is given by resolveEndpoint; its point from graph.f gives ex and ey.
    y.d.h edge = resolveEndpoint(label);
    double ex = graph.f(edge).a();
    double ey = graph.f(edge).if_();
    a_2 labelModel = bp.long_();
    int slot = slotFor(edge, labelModel);
    double x = bp.case_();
    double y = bp.goto_();
    double targetX = graph.h(label);
    double targetY = graph.void__2(label);
    double gap = Math.max(0d, labelModel.n());
    // Example for SLOT_0: ey 100, gap 4 and height 20 give targetY 76, and the center passed on
    // below is 76 + 10 = 86.
    switch (slot) {
      case SLOT_0:
        targetY = ey - gap - y;
        break;
      case SLOT_1:
        targetY = ey + gap;
        break;
      case SLOT_2:
        targetX = ex + gap;
        break;
      case SLOT_3:
        targetX = ex - gap - x;
        break;
      default: //target[x/y] aendert sich nicht
        break;
    }
    // bp.char_().new_ receives the center of the target box: the corner plus half of each size.
    m oldLocation = new m(targetX + x * 0.5,
                          targetY + y * 0.5);
    bp.char_().new_(oldLocation);
  }
  
  /**
   * Starts from labelNode.d() and replaces it with layouter.a of that edge when layouter.d holds
   * for it.
   */
  private y.d.h resolveEndpoint(y_2 labelNode){    
    y.d.h res =  labelNode.d();
    if (layouter.d(res)){
      res = layouter.a(res);
    }
    return res;
  }
  
  
  /**
   * Calls adjuster.a once for each label in allLabels; does nothing when adjuster is null.
   */
  public void u() {
    if (adjuster != null){
      for (Iterator it = allLabels.iterator(); it.hasNext();){
        o label = (o) it.next();
        adjuster.a(graph, label);
        if (g.int_) break;
      }
    }
  }

  /**
   * bestimmt aus der Richtung der Kante und der Seite des Labels, welche Koordinate
   * beim Positionieren des Labels angepasst wird
   */
  private int slotFor(y.d.h edge, a_2 labelModel){
    // 16 and 32 swap their slot between the sides if_ and for_ and between do_ and int_; example:
    // side if_ with 16 gives SLOT_3, with 32 gives SLOT_2. Placement 8, any other placement and an
    // unmapped side fall back to SLOT_4.
    byte placement = labelModel.y();
    a4 labelSide = labelSide(edge);
    if (placement == 8){
      return SLOT_4;
    }
    else{
      if ((labelSide == a4.if_ && placement == 16) || 
          (labelSide == a4.for_ && placement == 32)){
        return SLOT_3;
      }
      if ((labelSide == a4.if_ && placement == 32) || 
          (labelSide == a4.for_ && placement == 16)){
        return SLOT_2;
      }
      if ((labelSide == a4.do_ && placement == 32) || 
          (labelSide == a4.int_ && placement == 16)){
        return SLOT_0;
      }
      if ((labelSide == a4.do_ && placement == 16) || 
          (labelSide == a4.int_ && placement == 32)){
        return SLOT_1;
      }
    }
    return SLOT_4;
  }
  
  /**
   * Concatenates the groups of the predecessors in order, skipping those without one. The first
   * group found is extended in place rather than copied; if none has a group, target is mapped to
   * null.
   */
  public void a(y.d.h[] predecessors, y.d.h target) {
    ArrayList newGroup = null;

    for (int i = 0; i < predecessors.length; i++) {
      ArrayList oldgroup = (ArrayList) edgeGroups.for_(predecessors[i]);
      if (g.int_) return;
      if (oldgroup == null) continue;
      if (newGroup == null) {
        newGroup = oldgroup;
        if (g.int_) newGroup.addAll(oldgroup);
      }
      else {
        newGroup.addAll(oldgroup);
      }
    }

    edgeGroups.a(target, newGroup);
  }

  
  /**
   * Empty callback: these calls change no label group.
   */
  public void a(y.d.h incoming, y.c.j.n[] sourceConstraints, y.c.j.n[] targetConstraints) {
  }

  public void if_(y.d.h incoming, y.c.j.n[] results, y.c.j.n[] on_end_nodes) {
  }

  /**
   * Returns null for nodes that own no label.
   */
  private o labelOf(y_2 node) {
    return (o) labelOwners.for_(node);
  }

  /**
   * Ordnet Labels nach ihrer Art: zuerst Labels mit s() ohne A(), dann Labels mit A(),
   * zuletzt die uebrigen
   */
  static class EdgeOrderComparator implements Comparator {
    /**
     * Lower rank sorts first: labels with s() and without A(), then labels with A(), then labels
     * with neither.
     */
    private final static int KIND_OTHER = 0;
    private final static int KIND_MARKED = 1;
    private final static int KIND_PLAIN = 2;

    public int compare(Object ob1, Object ob2) {
      o label1 = (o) ob1;
      o label2 = (o) ob2;
      int kind1 = kindOf(label1.long_());
      int kind2 = kindOf(label2.long_());
      if (kind1 < kind2) return -1;
      if (kind1 > kind2) return 1;
      return 0;
    }

    /**
     * A() is checked first, so a label with both A() and s() ranks as KIND_MARKED.
     */
    private int kindOf(a_2 model) {
      if (model.A()) return KIND_MARKED;
      if (!(model.s() || model.A())) return KIND_PLAIN;
      return KIND_OTHER;
    }
  }

  /**
   * Orders nodes by the double value stored for them in coordinates.
   */
  static class CoordinateComparator implements Comparator {
    private y.d.i coordinates;
    private boolean descending;

    CoordinateComparator(y.d.i coordinates, boolean descending) {
      this.coordinates = coordinates;
      this.descending = descending;
    }

    /**
     * Example: values 3 and 5 give -1 ascending and 1 descending; equal values give 0 in both
     * orders.
     */
    public int compare(Object n1, Object n2) {
      double c1 = coordinates.do_(n1);
      double c2 = coordinates.do_(n2);
      if (c1 < c2) return descending ? 1 : -1;
      if (c1 > c2) return descending ? -1 : 1;
      return 0;
    }
  }
 
}
