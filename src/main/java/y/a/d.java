/*
 * Breadth-first search that returns the reached nodes as one y.b.p list per layer and writes each
 * node's layer number into generations. All overloads end in the byte-direction version, which
 * picks which neighbour cursor of each node is followed. Start nodes form layer 0; each loop pass
 * expands the current front, and a node joins a layer only while its mark is still -1, so it
 * appears in at most one later layer.
 */
package y.a;

import y.b.n;

/**
 * Breadth-first search that groups the reached nodes by generation.
 */
public class d
{
  public static y.b.p[] a(y.b.h graph, y.b.p starts, y.b.q generations) {
      return a(graph, starts, false, generations);
  }

  public static y.b.p[] a(y.b.h graph, y.b.p starts, boolean reverse, y.b.q generations) {
      return a(graph, starts, reverse, generations, 0);
  }

  public static y.b.p[] a(y.b.h graph, y.b.p starts, boolean reverse, y.b.q generations, int genLimit) {
      // Reverse selects direction 2, otherwise 3; direction 1 is reachable only through the byte
      // overload.
      return a(graph, starts, reverse ? (byte) 2 : (byte) 3, generations, genLimit);
  }

  /**
   * Returns one node list per generation. Unreached nodes are mapped to -1 in
   * <code>generations</code>; <code>genLimit &lt;= 0</code> means no limit.
   */
  public static y.b.p[] a(y.b.h graph, y.b.p starts, byte direction, y.b.q generations, int genLimit) {
      // The direction is checked before anything else, so a bad value throws even for a graph
      // where graph.f() holds.
      switch (direction) {
      case 1:
      case 2:
      case 3:
        break;
      default:
        throw new IllegalArgumentException("Unsupported direction: " + direction);
      }
      final y.b.t paths = new y.b.t();
      // Returns here without writing any mark into generations.
      if (graph.f()) {
          return new y.b.p[0];
      }
      y.b.p front = new y.b.p();
      int generation = 0;
      // -1 marks nodes that have not been reached yet
      for (y.b.o nc = graph.k(); nc.d(); nc.e()) {
          generations.a(nc.c(), -1);
      }
      // Start nodes get layer 0 without checking their earlier mark.
      for (y.b.o nc = starts.a(); nc.d(); nc.e()) {
          final n v = nc.c();
          generations.a(v, generation);
          front.b(v);
      }

      while (!front.isEmpty()) {
          final y.b.p current = front;
          paths.b(current);

          // expand the reached nodes by one generation
          front = new y.b.p();
          generation++;
          for (y.b.o nc = current.a(); nc.d(); nc.e()) {
              final n v = nc.c();
              y.b.o neighbors;
              switch (direction) {
                  case 1:
                      neighbors = v.n();
                      break;
                  case 2:
                      neighbors = v.o();
                      break;
                  case 3:
                  default:
                      neighbors = v.m();
                      break;
              }
              for (; neighbors.d(); neighbors.e()) {
                  final n w = neighbors.c();
                  if (generations.b(w) == -1) {
                      generations.a(w, generation);
                      front.b(w);
                  }
              }
          }
          // With genLimit 2 the loop stops after generation reaches 2: layers 0 and 1 are
          // returned, while the nodes of layer 2 are marked 2 in generations but left out of the
          // result.
          if (genLimit > 0 && genLimit == generation) {
              break;
          }
      }
      return (y.b.p[]) paths.toArray(new y.b.p[paths.size()]);
  }
}
