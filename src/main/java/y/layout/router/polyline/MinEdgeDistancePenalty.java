/*
 * Charges a fixed penalty, the unmatched value from the penalty settings, whenever the next
 * segments cannot be placed next to the path's other segments in a grid cell. edgePenalties
 * gathers the path's ranges per cell, decides from the first item's state which source-side
 * offsets and extra cost apply, and fills per-item offset arrays for the target cell, the source
 * cell and earlier cells of the path. The base class then calls edgePenalty once per item in array
 * order, and edgePenalty reads those arrays through a counter that edgePenalties resets, so the
 * two must run in that sequence.
 */
package y.layout.router.polyline;

import java.util.HashMap;
import java.util.List;

import y.base.ChainList;

/**
 * A penalty calculator for the minimum distance to other edge segments.
 */
class MinEdgeDistancePenalty extends PenaltyCalculator {
  /**
   * Set to true at declaration, so edge ranges are always collected.
   */
  private boolean useEdges = true;
  private int unmatchedValue;
  private int extraCost;
  private int[] sourceOffsets;
  private int[] targetOffsets;
  /**
   * Position of the next item for edgePenalty; reset to 0 before each batch.
   */
  private int index;
  private double[] pathOffsets;
  private boolean enabled;

  protected void initialize(RoutingContext layoutInfo) {
    super.initialize(layoutInfo);
    // extract value
    this.unmatchedValue =
      layoutInfo.getSettings().getPenaltySettings().getUnmatchedValue();
    // A value of zero or less disables the penalty entirely.
    this.enabled = unmatchedValue > 0; 
  }

  double[] edgePenalties(
    SearchNode source, GridCell cell, Box2[] items, EdgeRoutingInfo[] info, double[] minCost)
  {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    if (!enabled || source.getPathLabels() == null) {
      logPenalty("min edge dist penalty", 0D, false);
      return new double[items.length];
    }

    List sourceEdges = null; // edges around source
    List targetEdges = null; // edges around target
    HashMap thisEdges = new HashMap(); // all edges per grid cell

    // collect the ranges of the path per grid cell
    if (useEdges) {
      // Ranges already on the path, grouped by grid cell, with the lists for the source cell and
      // the next cell taken out.
      collectEdges(source, thisEdges);
      sourceEdges = (ChainList) thisEdges.get(source.getCell());
      targetEdges = (ChainList) thisEdges.get(cell);
    }

    boolean[] hasFixedPort = new boolean[items.length];
    Box2 sourceInterval = source.getInterval();
    GridCell sourceCell = source.getCell();
    Box2 sourceEnd = endpoint(sourceCell, items[0].isInverted());

    done:
    {
      beyondTarget:
      {
        // States 0 and 1 mark items that have fixed ports and compute the extra cost; state 3
        // computes it and also adds the source interval to the source-cell ranges; state 2 and
        // other states only compute offsets.
        switch (info[0].getState()) {
          case 0:
          case 1:
            {
              PortCandidates ports = getContext().getNodeInfo(getLayoutInfo().getEdge());
              int fixedCount;
              hasFixed:
              do {
                // For nodes that are not marked, items with state 0 are checked against the fixed
                // candidates matched by the true flag.
                if (!source.isMarked() && ports.getFixedCandidates(true).size() > 0) {
                  for (int _im = 0; _im < items.length; ++_im) {
                    fixedCount = info[_im].getState();
                    if (interruptFlag != 0) {
                      break hasFixed;
                    }

                    if (fixedCount == 0) {
                      List used = ports.selectCandidates(sourceCell, cell, items[_im], true);
                      hasFixedPort[_im] = ports.filterFixed(used).size() > 0;
                    }
                  }
                }
                fixedCount = ports.getFixedCandidates(false).size();
              } while (false);

              // Any fixed candidate matched by the false flag also marks an item, so the two
              // checks are combined with OR.
              if (fixedCount > 0) {
                for (int _im = 0; _im < items.length; ++_im) {
                  List candidates = ports.selectCandidates(sourceCell, cell, items[_im], false);
                  List fixedOnes = ports.filterFixed(candidates);
                  if (interruptFlag != 0) {
                    return super.edgePenalties(source, cell, items, info, minCost);
                  }

                  hasFixedPort[_im] |= fixedOnes.size() > 0;
                }
              }
              // The extra cost is the unmatched value when the left or bottom side of the source
              // cell cannot be placed among the source-cell ranges, and 0 when it can.
              extraCost = computeTargets(sourceCell, new Box2[] { sourceEnd }, sourceEdges, new boolean[1])[0];
              if (interruptFlag != 0) {
                break;
              }
              break done;
            }
          case 2:
            break;
          case 3:
            break beyondTarget;
          default:
            break done;
        }
        if (interruptFlag == 0) {
          break done;
        }
      }
      extraCost = computeTargets(sourceCell, new Box2[] { sourceEnd }, sourceEdges, new boolean[1])[0];
      if (sourceEdges == null) sourceEdges = new ChainList();
      sourceEdges.add(sourceInterval);
    }

    // Each offset is 0 or the unmatched value, depending on whether the item can be placed among
    // that cell's ranges.
    this.sourceOffsets = computeTargets(sourceCell, items, sourceEdges, hasFixedPort);
    this.targetOffsets = computeTargets(cell, items, targetEdges, hasFixedPort);
    computeOffsets(source, items, info, thisEdges, hasFixedPort);
    index = 0;
    return super.edgePenalties(source, cell, items, info, minCost);
  }

  /**
   * Collects the ranges of the path leading to the specified node, grouped by grid cell.
   */
  private void collectEdges(SearchNode source, HashMap result) {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    SearchNode node = source.getParent();
    EdgeRoutingInfo ehc = source.getNodeInfo();
		while (node != null) {
			GridCell cell = node.getCell();
			if (ehc != null) {
				List list = (List) result.get(cell);
				if (list == null) {
					list = new ChainList();
					result.put(cell, list);
				}
				list.add(ehc.getTargetRange());

				byte state = ehc.getState();
				if (state == 1
						|| state == 2
						|| state == 3) {
					list.add(ehc.getSourceRange());
					if (state != 2) {
						Box2 sourceEnd = endpoint(cell, ehc.getSourceRange().isInverted());
						list.add(sourceEnd);
					}
				}
			}
			ehc = node.getNodeInfo();
			node = node.getParent();
			if (interruptFlag != 0) {
				break;
			}
		}
  }

  private void computeOffsets(SearchNode source, Box2[] targets,
          EdgeRoutingInfo[] info, HashMap edges,
          boolean[] hasFixedPort) {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    // The path offsets start at 0 for every batch and stay so unless the source's path labels are
    // the same object as the first item's target cell.
    this.pathOffsets = new double[targets.length];
    if (source.getPathLabels() != info[0].getTargetCell()) return;

    // collect the segments that are shorter than their source range
    ChainList movedSegments = new ChainList();
    int[] movedIndices = new int[targets.length];
    int movedCount;
    collect:
    do {
      for (int i = 0; i < targets.length; ++i) {
        Box2 current = targets[i];
        movedCount = info[i].getState();
        if (interruptFlag != 0) {
          break collect;
        }
        // Only state-0 items whose source range is longer than the item itself are tracked across
        // earlier cells.
        if (movedCount == 0
            && info[i].getSourceRange().getLength() > current.getLength())
        {
          movedIndices[movedSegments.size()] = i;
          movedSegments.add(current);
        }
      }
      movedCount = movedSegments.size();
    } while (false);
    if (movedCount <= 0) return;
    // The source interval is appended as a reference entry, and every offset is measured against
    // it.
    Box2[] items = (Box2[]) movedSegments.toArray(new Box2[movedSegments.size() + 1]);
    int targetRange = items.length - 1;
    items[targetRange] = source.getInterval();
    int[] totalOffsets = new int[items.length];

    // now determine and accumulate the offsets
    int[] currentOffsets;
    EdgeRoutingInfo nodeInfo = source.getNodeInfo();
    SearchNode node = source.getParent();
    walk:
		while (node != null) {
			GridCell cell = node.getCell();
			currentOffsets = computeTargets(cell, items, (List) edges.get(cell),
					new boolean[items.length]);
			int targetOffset = currentOffsets[targetRange];
			if (interruptFlag != 0) {
				break;
			}
			for (int i = 0; i < totalOffsets.length; ++i) {
				totalOffsets[i] += -targetOffset + currentOffsets[i];
				if (interruptFlag != 0) {
					break walk;
				}
			}

			if (nodeInfo != null && nodeInfo.getState() == 0) {
				nodeInfo = node.getNodeInfo();
				node = node.getParent();
				if (interruptFlag != 0) {
					break;
				}
			} else {
				break;
			}
		}

    // totalOffsets now contains the accumulated values relative to the target offset
    for (int i = 0; i < totalOffsets.length - 1; ++i) {
      int idx = movedIndices[i];
      if (!hasFixedPort[idx]) {
        this.pathOffsets[idx] = totalOffsets[i];
      }
      if (interruptFlag != 0) {
        break;
      }
    }
  }

  protected double edgePenalty(SearchNode source, GridCell cell, 
    Box2 next, EdgeRoutingInfo info, double minCost)
  {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    // Consumes items in the order the base class passes them, matching the array slots filled in
    // edgePenalties.
    int idx = index++;
    double cost = this.targetOffsets[idx];
    // A target offset above the minimal cost is returned alone.
    if (cost > minCost) {
      reportPenalty("min edge dist penalty", cost, false);
      return cost;
    }

    // State 0 adds the path offset; states 1 and 3 add the source offset and the extra cost; state
    // 2 adds only the source offset; other states keep the target offset. For example, with an
    // unmatched value of 5, state 1, an unplaced target, a placed source and an extra cost of 5,
    // the result is 10.
    switch (info.getState()) {
      case 0:
        cost += this.pathOffsets[idx];
        reportPenalty("min edge dist penalty", cost, false);
        return cost;
      case 1:
      case 3:
        cost = cost + this.sourceOffsets[idx] + extraCost;
        if (interruptFlag != 0) {
          break;
        }
        reportPenalty("min edge dist penalty", cost, false);
        return cost;
      case 2:
        break;
      default:
        reportPenalty("min edge dist penalty", cost, false);
        return cost;
    }

    cost += this.sourceOffsets[idx];
    if (interruptFlag != 0) {
      cost += this.pathOffsets[idx];
      reportPenalty("min edge dist penalty", cost, false);
      return cost;
    }

    reportPenalty("min edge dist penalty", cost, false);
    return cost;
  }

  protected int[] computeTargets(
    GridCell cell, Box2[] targets, List edges, boolean[] portFixed)
  {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    IntervalSweep ivs = cell.getSideSet();
    // Without ranges in the cell, the sweep decides using the fixed-port flags; with ranges, it
    // places the targets among them and ignores those flags.
    boolean[] range = edges == null || edges.isEmpty()
                    ? ivs.computeFlags(targets, portFixed)
                    : ivs.placeAll(targets, edges);

    int[] result = new int[targets.length];
    for (int i = 0; i < targets.length; ++i) {
      if (interruptFlag != 0) {
        break;
      }
      // A true flag means the item fits and costs nothing; any other item costs the unmatched
      // value.
      result[i] = range[i] ? 0 : unmatchedValue;
      if (interruptFlag != 0) {
        break;
      }
    }
    return result;
  }

  private Box2 endpoint(GridCell cell, boolean horz) {
    return cell.getSegment(horz ? GridCell.Side.LEFT : GridCell.Side.BOTTOM);
  }
}
