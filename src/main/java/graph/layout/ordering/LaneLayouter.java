/*
 * Lays out a graph on a grid of items from for__3() and if__3(). The grid is copied into a working
 * grid, with the two lists possibly trading roles or running in reverse index order, according to
 * an alignment value. The layouter from fU() runs on that working grid, and the results are copied
 * back. if_ drives the run: it marks nodes under y.c.c.c.a, installs a cell provider, then calls
 * buildLaneLayout and collectLaneNodes, then either assignGroupLanes, the core layouter and
 * updateGroupBounds, or positionLanes alone, then sizes the lane nodes, calls alignLanes and puts
 * back the keys it overwrote. buildLaneLayout fills nodeToLayout and laneToLayout, which the later
 * steps read, so it must run first.
 */
package graph.layout.ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import graph.layout.ordering.a6;
import graph.layout.ordering.ae;
import graph.layout.ordering.d;
import graph.layout.ordering.j;
import graph.layout.ordering.l;
import graph.layout.ordering.o;

/**
 * Wraps the layouter returned by fU(); a graph that a6.a finds no grid for is passed straight to
 * it.
 */
public class LaneLayouter extends y.c.a3 {

	/**
	 * Accepts any graph when fU() returns null, otherwise defers to that layouter's own check.
	 */
	public boolean a(y.c.bh graph) {
		y.c.an core = fU();
		return core == null || core.a(graph);
	}

	/**
	 * Returns true only when the node passes checker.do__2 and every node from checker.new_(node)
	 * also passes it and has a non-null cell whose do_() is true; a passing node with no such
	 * nodes also returns true.
	 */
	private static boolean hasValidChildren(y.d.y_2 node, y.c.c.k checker, y.d.k cells) {
		boolean debug = j.kL;
		if (!checker.do__2(node)) {
			return false;
		}
		y.d.e cursor = checker.new_(node).f();
		boolean predicate;
		while (cursor.do_()) {
			y.d.y_2 child = cursor.c();
			l cell = (l) cells.for_(child);
			predicate = checker.do__2(child);
			if (debug) {
				return predicate;
			}
			// One failing child is enough to reject the node.
			if (!(predicate && cell != null && cell.do_())) {
				return false;
			}
			cursor.if_();
			if (debug) {
				break;
			}
		}
		predicate = true;
		return predicate;
	}

	/**
	 * Runs the full grid layout, or only the core layouter when a6.a finds no grid. The marking
	 * map and cell provider must be in place before buildLaneLayout reads a6.do_, and the saved
	 * providers are written back at the end so the caller sees its own providers again.
	 */
	public void if_(y.c.bh graph) {
		boolean debug = j.kL;
		a6 metrics = a6.a(graph);
		if (metrics == null) {
			coreLayouter(graph);
			if (!debug) {
				return;
			}
		}
		// Both providers are kept in fields because the anonymous provider below and alignLanes
		// read them after a6.do_ and a6.if_ have been replaced.
		originalGroupKey = graph.if__2(a6.if_);
		cellIdKey = graph.if__2(a6.do_);
		// stays 1 only while no node carries a cell of its own
		int useDefaultCell = 1;
		y.d.k cellMapper = graph.if__2(a6.do_);
		y.d.k groupMapper = graph.if__2(y.c.c.c.a);
		y.c.c.k checker = new y.c.c.k(graph);
		// Holds true for group nodes that must not receive a default cell: those whose own cell's
		// do_() is true, and those that fail hasValidChildren.
		final y.d.i node2IsGroupMap = y.a.ae.do_();
		y.d.e nodes = graph.b();
		boolean cancelled;
		while (true) {
			if (nodes.do_()) {
				y.d.y_2 node = nodes.c();
				l cell = (l) cellMapper.for_(node);
				boolean isGroup = checker.do__2(node);
				cancelled = isGroup;
				if (debug) {
					break;
				}
				mark: {
					if ((isGroup && cell != null && cell.do_()) || isGroup && !hasValidChildren(node, checker, cellMapper)) {
						node2IsGroupMap.a(node, true);
						if (!debug) {
							break mark;
						}
					}
					// Marked nodes leave through break mark before this test, so only unmarked
					// nodes can clear the flag.
					if (cell != null) {
						useDefaultCell = 0;
					}
				}
				nodes.if_();
				if (!debug) {
					continue;
				}
			}
			// Once the scan ends, checker.if__3() is called, the marking map goes under y.c.c.c.a,
			// and the result of graph.k() decides whether the cell provider is installed.
			checker.if__3();
			graph.a(y.c.c.c.a, node2IsGroupMap);
			cancelled = graph.k();
			break;
		}

		if (!cancelled) {
			// if__4 and new__2 run only when do_() and int_() ask for them, and before any cell is
			// read.
			if (metrics.do_()) {
				metrics.if__4(graph);
			}
			if (metrics.int_()) {
				metrics.new__2(graph);
			}
			// When no unmarked node had a cell of its own, every unmarked node falls back to the
			// cell from metrics.a(0, 0); otherwise the fallback is null.
			final l defaultCellId = useDefaultCell != 0 ? metrics.a(0, 0) : null;
			y.a.d cellProvider = new y.a.d() {
				public Object for_(Object item) {
					// A node's own cell wins, except that a marked node keeps it only when the
					// cell's do_() is true. Example: a marked group whose cell has do_() false
					// maps to null, and an unmarked node with no cell maps to defaultCellId.
					if (cellIdKey != null && cellIdKey.for_(item) != null) {
						l cell = (l) cellIdKey.for_(item);
						return node2IsGroupMap.if_(item) && !cell.do_() ? null : cell;
					}
					return node2IsGroupMap.if_(item) ? null : defaultCellId;
				}
			};
			graph.a(a6.do_, cellProvider);
		}

		// buildLaneLayout replaces a6.do_ and a6.if_ with the working grid, so every later read of
		// a6.do_ sees working-grid cells.
		a6 layout = buildLaneLayout(graph, metrics);
		// Saved so the y.c.c.c.if_ provider that collectLaneNodes registers can be swapped back at
		// the end.
		y.d.k oldLanes = graph.if__2(y.c.c.c.if_);
		y.d.x laneNodes = collectLaneNodes(graph);
		// cleaner.a is applied to the lane nodes before the layout steps and cleaner.char_() after
		// them, so the layout runs between these two calls.
		y.a.x cleaner = new y.a.x(graph);
		cleaner.a(laneNodes);
		// When graph.new__3() is positive, lanes are built and the core layouter places nodes;
		// otherwise items are only stacked from zero by positionLanes.
		if (graph.new__3() > 0) {
			assignGroupLanes(layout, graph);
			coreLayouter(graph);
			updateGroupBounds(graph);
			if (debug) {
				positionLanes(layout);
			}
		} else {
			positionLanes(layout);
		}

		cleaner.char_();
		y.d.k cells = graph.if__2(a6.do_);
		y.d.e laneCursor = laneNodes.f();
		// fit each lane node to the bounds of the rows and columns of its cells
		while (true) {
			if (laneCursor.do_()) {
				y.d.y_2 node = laneCursor.c();
				l cell = (l) cells.for_(node);
				double minX = Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;
				double maxX = -Double.MAX_VALUE;
				double maxY = -Double.MAX_VALUE;
				if (debug) {
					break;
				}
				// The box spans the pairs of the node's working-grid cell: x from pair.a's do_()
				// and byte_(), y from pair.if_'s try__2() and if_(). Example: pairs at x 0 width
				// 50 and x 50 width 30 give minX 0 and maxX 80, so the node becomes 80 wide.
				Iterator pairs = cell.for_().iterator();
				while (true) {
					if (pairs.hasNext()) {
						l.a pair = (l.a) pairs.next();
						o row = pair.a;
						minX = Math.min(minX, row.do_());
						maxX = Math.max(maxX, row.do_() + row.byte_());
						ae column = pair.if_;
						minY = Math.min(minY, column.try__2());
						maxY = Math.max(maxY, column.try__2() + column.if_());
						if (debug) {
							break;
						}
						if (!debug) {
							continue;
						}
					}
					// Size is set before location, both from the same box.
					graph.a(node, maxX - minX, maxY - minY);
					graph.if__10(node, minX, minY);
					laneCursor.if_();
					break;
				}
				if (!debug) {
					continue;
				}
			}
			laneCursor = laneNodes.f();
			break;
		}

		// Each edge of every lane node is passed to y.c.a5.a; laneCursor was reset to the start of
		// laneNodes just above, so this walk covers all lane nodes again.
		edgeLoop:
		while (laneCursor.do_()) {
			y.d.z edges = laneCursor.c().char_();
			while (true) {
				if (edges.do_()) {
					y.c.a5.a(graph, edges.f());
					edges.if_();
					if (!debug) {
						if (!debug) {
							continue;
						}
						laneCursor.if_();
					}
				} else {
					laneCursor.if_();
				}
				if (debug) {
					break;
				}
				continue edgeLoop;
			}
			break;
		}

		// Copies positions from the working grid back to the grid saved under originalGroupKey.
		alignLanes(graph);
		// If no y.c.c.c.if_ provider existed before, the one collectLaneNodes registered is
		// removed instead.
		restore: {
			if (oldLanes != null) {
				graph.a(y.c.c.c.if_, oldLanes);
				if (!debug) {
					break restore;
				}
			}
			if (graph.if__2(y.c.c.c.if_) != null) {
				graph.int__4(y.c.c.c.if_);
			}
		}

		// The same rule for y.c.c.c.a, which held the marking map during the run.
		if (groupMapper != null) {
			graph.a(y.c.c.c.a, groupMapper);
			if (debug) {
				graph.int__4(y.c.c.c.a);
			}
		} else {
			graph.int__4(y.c.c.c.a);
		}

		// Replaces the working-grid providers installed by buildLaneLayout with the two saved at
		// the start.
		graph.a(a6.do_, cellIdKey);
		graph.a(a6.if_, originalGroupKey);
	}

	/**
	 * Does nothing when fU() returns null.
	 */
	private void coreLayouter(y.c.bh graph) {
		y.c.an core = fU();
		if (core != null) {
			core.if_(graph);
		}
	}

	/**
	 * Copies each original item's start and extent from its working-grid counterpart found through
	 * nodeToLayout or laneToLayout. Under alignments 1 and 3 the counterpart is of the other kind,
	 * so an item of for__3() reads try__2() and if_() and an item of if__3() reads do_() and
	 * byte_(). In branches that add extent to start, the item starts at the counterpart's far
	 * edge.
	 */
	private void alignLanes(y.c.bh graph) {
		boolean debug = j.kL;
		// The grid that a6.if_ held before buildLaneLayout replaced it.
		a6 metrics = (a6) originalGroupKey.for_(graph);
		if (alignment == 0) {
			y.d.g cursor = metrics.for__3().a();
			while (true) {
				boolean flag = false;
				int state;
				if (cursor.do_()) {
					o row = (o) cursor.for_();
					o source = (o) nodeToLayout.get(row);
					flag = reversed;
					if (debug) {
						state = 1;
					} else {
						if (flag) {
							// Example: a counterpart at 100 with extent 40 gives this item start
							// 140 when reversed and 100 otherwise; the extent 40 is copied either
							// way.
							row.try_(source.do_() + source.byte_());
							if (debug) {
								row.try_(source.do_());
							}
						} else {
							row.try_(source.do_());
						}
						row.byte__2(source.byte_());
						cursor.if_();
						if (!debug) {
							continue;
						}
						cursor = metrics.if__3().a();
						state = 0;
					}
				} else {
					// The same cursor variable now walks if__3(): state 0 tests the cursor and
					// state 1 copies one item, so the loop ends when do_() turns false.
					cursor = metrics.if__3().a();
					state = 0;
				}
				while (true) {
					if (state != 0) {
						if (!flag) {
							return;
						}
						ae column = (ae) cursor.for_();
						ae source = (ae) laneToLayout.get(column);
						column.new__2(source.try__2());
						column.if__2(source.if_());
						cursor.if_();
						if (debug) {
							break;
						}
						state = 0;
					} else {
						flag = cursor.do_();
						state = 1;
					}
				}
				break;
			}
		}

		// Counterparts trade kinds here: items of for__3() map to working-grid ae entries and
		// items of if__3() to working-grid o entries, as buildLaneLayout built them for alignment
		// 1.
		if (alignment == 1) {
			y.d.g cursor = metrics.for__3().a();
			while (true) {
				if (cursor.do_()) {
					o row = (o) cursor.for_();
					ae source = (ae) nodeToLayout.get(row);
					row.try_(source.try__2());
					row.byte__2(source.if_());
					cursor.if_();
					if (debug) {
						break;
					}
					if (!debug) {
						continue;
					}
				}
				cursor = metrics.if__3().a();
				break;
			}
			do {
				if (!cursor.do_()) {
					return;
				}
				ae column = (ae) cursor.for_();
				o source = (o) laneToLayout.get(column);
				// Reversed takes the counterpart's start, otherwise its far edge; alignment 3
				// below does the opposite.
				if (reversed) {
					column.new__2(source.do_());
					if (debug) {
						column.new__2(source.do_() + source.byte_());
					}
				} else {
					column.new__2(source.do_() + source.byte_());
				}
				column.if__2(source.byte_());
				cursor.if_();
			} while (!debug);
		}

		if (alignment == 3) {
			y.d.g cursor = metrics.for__3().a();
			while (true) {
				if (cursor.do_()) {
					o row = (o) cursor.for_();
					ae source = (ae) nodeToLayout.get(row);
					// Alignment 3 puts each item of for__3() at its counterpart's far edge, where
					// alignment 1 uses the start.
					row.try_(source.try__2() + source.if_());
					row.byte__2(source.if_());
					cursor.if_();
					if (debug) {
						break;
					}
					if (!debug) {
						continue;
					}
				}
				cursor = metrics.if__3().a();
				break;
			}
			do {
				if (!cursor.do_()) {
					return;
				}
				ae column = (ae) cursor.for_();
				o source = (o) laneToLayout.get(column);
				if (reversed) {
					column.new__2(source.do_() + source.byte_());
					if (debug) {
						column.new__2(source.do_());
					}
				} else {
					column.new__2(source.do_());
				}
				column.if__2(source.byte_());
				cursor.if_();
			} while (!debug);
		}

		if (alignment == 2) {
			y.d.g cursor = metrics.for__3().a();
			boolean flag = false;
			int state;
			while (true) {
				if (cursor.do_()) {
					o row = (o) cursor.for_();
					o source = (o) nodeToLayout.get(row);
					flag = reversed;
					if (debug) {
						state = 1;
						break;
					}
					if (flag) {
						row.try_(source.do_());
						if (debug) {
							row.try_(source.do_() + source.byte_());
						}
					} else {
						// Alignment 2 is the opposite of alignment 0 for for__3(): reversed takes
						// the start and the default takes the far edge.
						row.try_(source.do_() + source.byte_());
					}
					row.byte__2(source.byte_());
					cursor.if_();
					if (!debug) {
						continue;
					}
				}
				cursor = metrics.if__3().a();
				state = 0;
				break;
			}
			while (true) {
				if (state != 0) {
					if (!flag) {
						return;
					}
					ae column = (ae) cursor.for_();
					ae source = (ae) laneToLayout.get(column);
					// Items of if__3() always take the far edge under alignment 2.
					column.new__2(source.try__2() + source.if_());
					column.if__2(source.if_());
					cursor.if_();
					if (debug) {
						return;
					}
					state = 0;
				} else {
					flag = cursor.do_();
					state = 1;
				}
			}
		}
	}

	/**
	 * Runs after the core layouter when lanes were built. Removes the groupKey provider set by
	 * assignGroupLanes, restores the one saved there, then restacks each stop item and the items
	 * collected before it starting from key.case_().
	 */
	private void updateGroupBounds(y.c.bh graph) {
		boolean debug = j.kL;
		a6 metrics = a6.a(graph);
		if (metrics == null) {
			return;
		}
		graph.int__4(groupKey);
		if (savedGroupKey != null) {
			graph.a(groupKey, savedGroupKey);
		}

		y.d.ab rows = metrics.for__3();
		if (rows != null) {
			Iterator iterator = rows.iterator();
			y.d.ab lane;
			while (true) {
				if (iterator.hasNext()) {
					o row = (o) iterator.next();
					// Only stop items have an entry in nodeToLane; other items are placed through
					// laneToNodes.
					d key = (d) nodeToLane.get(row);
					if (key == null) {
						continue;
					}
					double position = key.case_();
					double size = 0.0;
					y.d.ab laneRows = (y.d.ab) laneToNodes.get(key);
					lane = laneRows;
					if (debug) {
						break;
					}
					update: {
						if (lane != null) {
							y.d.g cursor = laneRows.a();
							do {
								if (!cursor.do_()) {
									break;
								}
								o laneRow = (o) cursor.for_();
								// Items before the stop are stacked with their char_() sizes.
								// Example: case_() 200 and items of 30 and 20 put them at 200 and
								// 230, leaving position 250 and size 50.
								laneRow.try_(position);
								laneRow.byte__2(laneRow.char_());
								size += laneRow.byte_();
								position += laneRow.byte_();
								cursor.if_();
								if (debug) {
									break update;
								}
							} while (!debug);
						}
						// The stop item takes the remainder, from 250 with size key.byte_() - 50,
						// so the lane's total extent stays key.byte_().
						row.try_(position);
						row.byte__2(key.byte_() - size);
					}
					if (!debug) {
						continue;
					}
				}
				lane = lastLaneNodes;
				break;
			}

			// rows after the last stop are stacked from the end of the last lane row
			if (lane != null) {
				// Example: lastNode at 100 with size 60 ends at 160; one trailing item of 20 is
				// placed at 140, and lastNode shrinks to size 40 so it ends where that item
				// starts.
				double position = lastNode.do_() + lastNode.byte_();
				lastLaneNodes.for__3();
				y.d.g cursor = lastLaneNodes.a();
				while (cursor.do_()) {
					o laneRow = (o) cursor.for_();
					position -= laneRow.char_();
					laneRow.try_(position);
					laneRow.byte__2(laneRow.char_());
					cursor.if_();
					if (debug) {
						return;
					}
					if (debug) {
						break;
					}
				}
				lastNode.byte__2(position - lastNode.do_());
				return;
			}
			return;
		}
	}

	/**
	 * Places items without the core layouter: items of for__3() stack from 0 in index order using
	 * char_() as size, and items of if__3() stack separately from 0 using a(). Example: sizes 30
	 * and 50 give starts 0 and 30.
	 */
	private void positionLanes(a6 metrics) {
		boolean debug = j.kL;
		double position = 0.0;
		int index = 0;
		double next;
		while (true) {
			if (index < metrics.for__3().size()) {
				o row = metrics.a(index);
				row.try_(position);
				row.byte__2(row.char_());
				next = position + row.byte_();
				if (debug) {
					break;
				}
				position = next;
				index++;
				if (!debug) {
					continue;
				}
			}
			// next is reset to 0 on exit, so the second list starts at 0 rather than after the
			// first.
			next = 0.0;
			break;
		}

		double columnPosition = next;
		int columnIndex = 0;
		while (columnIndex < metrics.if__3().size()) {
			ae column = metrics.do__3(columnIndex);
			column.new__2(columnPosition);
			column.if__2(column.a());
			columnPosition += column.if_();
			columnIndex++;
			if (debug) {
				break;
			}
		}
	}

	/**
	 * Returns group nodes whose cell's do_() is true and registers under y.c.c.c.if_ a map giving
	 * each other node an owner. Returns an empty list and registers nothing when y.c.c.k.do__3
	 * fails or a6.do_ has no provider.
	 */
	private y.d.x collectLaneNodes(y.c.bh graph) {
		boolean debug = j.kL;
		y.d.x lanes = new y.d.x();
		if (y.c.c.k.do__3(graph)) {
			y.d.k groups = graph.if__2(y.c.c.c.int_);
			y.d.k cells = graph.if__2(a6.do_);
			if (cells != null) {
				y.c.c.k checker = new y.c.c.k(graph);
				y.d.i laneMap = y.a.ae.do_();
				y.d.e nodes = graph.b();
				while (true) {
					boolean hasNode = nodes.do_();
					scan:
					while (true) {
						y.c.c.k activeChecker;
						if (hasNode) {
							y.d.y_2 node = nodes.c();
							l cell = (l) cells.for_(node);
							activeChecker = checker;
							if (!debug) {
								assign: {
									if (activeChecker.do__2(node) && cell != null && cell.do_()) {
										lanes.add(node);
										if (!debug) {
											break assign;
										}
									}
									// walk up to the nearest ancestor whose cell is not a multi-cell
									y.d.y_2 laneNode = checker.for__2(node);
									l laneCell = laneNode == null ? null : (l) cells.for_(laneNode);
									while (laneCell != null) {
										hasNode = laneCell.do_();
										if (debug) {
											continue scan;
										}
										if (!hasNode) {
											break;
										}
										laneNode = checker.for__2(laneNode);
										laneCell = laneNode == null ? null : (l) cells.for_(laneNode);
										if (debug) {
											break;
										}
									}
									// The owner is replaced by its value under y.c.c.c.int_ when
									// there is one; a node whose walk ends with no ancestor maps
									// to null.
									laneMap.a(node, groups != null && laneNode != null && groups.for_(laneNode) != null ? groups.for_(laneNode) : laneNode);
								}
								nodes.if_();
								if (!debug) {
									break;
								}
								activeChecker = checker;
							}
						} else {
							activeChecker = checker;
						}
						// checker.if__3() is called once, after the scan and before the map is
						// registered.
						activeChecker.if__3();
						graph.a(y.c.c.c.if_, laneMap);
						return lanes;
					}
				}
			}
		}
		return lanes;
	}

	/**
	 * Groups the items of for__3() into lanes: each stop, the if_() of a cell whose do_() is
	 * false, gets a lane holding the non-stop items met since the previous stop. Each node with
	 * such a cell is then mapped under groupKey to its stop's lane, which the core layouter reads.
	 */
	private void assignGroupLanes(a6 metrics, y.c.bh graph) {
		boolean debug = j.kL;
		nodeToLane = new HashMap<>();
		laneToNodes = new HashMap<>();
		LaneSet lanes = new LaneSet();
		lastLaneNodes = null;
		// null is a member from the start, so a null item counts as a stop.
		HashSet stops = new HashSet<>();
		stops.add(null);
		y.d.k cells = graph.if__2(a6.do_);
		y.d.e nodes = graph.b();
		while (nodes.do_()) {
			l cell = (l) cells.for_(nodes.c());
			if (cell != null && !cell.do_()) {
				stops.add(cell.if_());
			}
			nodes.if_();
			if (debug) {
				break;
			}
		}

		y.d.ab rows = metrics.for__3();
		if (rows != null && !rows.isEmpty()) {
			// y.a.w.a is applied to the list before the walk, and the grouping below depends on
			// the resulting order.
			y.a.w.a(rows, null);
			Iterator iterator = rows.iterator();
			while (iterator.hasNext()) {
				y.d.ab laneRows = new y.d.ab();
				double size = 0.0;
				if (debug) {
					return;
				}
				o row = (o) iterator.next();
				boolean atStop;
				while (true) {
					// Example: items R1, R2, S, R3 with S a stop give one lane for S holding R1
					// and R2, and leave R3 after the last stop.
					if (!stops.contains(row)) {
						size += row.char_();
						laneRows.add(row);
						atStop = iterator.hasNext();
						if (debug) {
							break;
						}
						if (atStop) {
							row = (o) iterator.next();
							if (!debug) {
								continue;
							}
						}
					}
					atStop = stops.contains(row);
					break;
				}
				// The lane takes S's values through addLane, and the summed char_() sizes of R1
				// and R2 are added to two of its values.
				if (atStop) {
					d lane = lanes.addLane(row);
					lane.new__2(lane.int_() + size);
					lane.do__2(lane.for_() + size);
					laneToNodes.put(lane, laneRows);
					nodeToLane.put(row, lane);
					lastNode = row;
					if (!debug) {
						continue;
					}
				}
				// Items after the last stop go to lastLaneNodes and their size is added to the
				// lane of lastNode, the last stop seen.
				lastLaneNodes = laneRows;
				d lastLane = (d) nodeToLane.get(lastNode);
				lastLane.int__2(lastLane.try_() + size);
				lastLane.do__2(lastLane.for_() + size);
				if (debug) {
					break;
				}
			}

			y.d.i laneMap = y.a.ae.do_();
			y.d.e cursor = graph.b();
			while (true) {
				if (cursor.do_()) {
					y.d.y_2 node = cursor.c();
					l cell = (l) cells.for_(node);
					if (debug) {
						break;
					}
					if (cell != null && !cell.do_()) {
						laneMap.a(node, (d) nodeToLane.get(cell.if_()));
					}
					cursor.if_();
					if (!debug) {
						continue;
					}
				}
				// The existing groupKey provider is saved before being replaced, so
				// updateGroupBounds can restore it.
				savedGroupKey = graph.if__2(groupKey);
				break;
			}
			graph.a(groupKey, laneMap);
			return;
		}
	}

	/**
	 * Copies the grid into a new working grid chosen by alignment and reversed, fills nodeToLayout
	 * and laneToLayout with original-to-working counterparts, rebuilds each node's cell from those
	 * counterparts, and registers the cells under a6.do_ and the grid under a6.if_. Under
	 * alignments 0 and 2, items of for__3() map to o entries and items of if__3() to ae entries;
	 * under 1 and 3 the roles swap.
	 */
	private a6 buildLaneLayout(y.c.bh graph, a6 metrics) {
		boolean debug = j.kL;
		alignment = metrics.for_(graph);
		reversed = metrics.int__2(graph);
		laneToLayout = new HashMap<>();
		nodeToLayout = new HashMap<>();
		y.d.k cells = graph.if__2(a6.do_);
		a6 lane = null;
		y.d.i cellMap = y.a.ae.do_();
		// copy rows and columns into a grid arranged for the alignment
		if (alignment == 0) {
			int lastRow = metrics.for__3().size() - 1;
			// Alignments 0 and 2 pass the two counts in this order; 1 and 3 pass them swapped.
			lane = new a6(metrics.if__3().size(), metrics.for__3().size());
			y.d.g cursor = metrics.for__3().a();
			while (true) {
				boolean flag = false;
				int state;
				if (cursor.do_()) {
					o row = (o) cursor.for_();
					flag = reversed;
					if (debug) {
						state = 1;
					} else {
						o target;
						if (flag) {
							// Mirroring an index: with 4 items lastRow is 3, so index 0 goes to 3
							// and 3 to 0. In every mirrored branch the two values copied into int_
							// and a, or byte_ and try_, trade places compared with the unmirrored
							// branch.
							target = lane.a(lastRow - row.a());
							target.int_(row.case_());
							target.a(row.new_());
							if (debug) {
								target = lane.a(row.a());
								target.int_(row.new_());
								target.a(row.case_());
							}
						} else {
							target = lane.a(row.a());
							target.int_(row.new_());
							target.a(row.case_());
						}
						target.a(row.if__2());
						target.for_(row.char_());
						target.do__2(row.try__2());
						nodeToLayout.put(row, target);
						cursor.if_();
						if (!debug) {
							continue;
						}
						cursor = metrics.if__3().a();
						state = 0;
					}
				} else {
					cursor = metrics.if__3().a();
					state = 0;
				}
				while (true) {
					if (state != 0) {
						if (flag) {
							ae column = (ae) cursor.for_();
							ae target = lane.do__3(column.do_());
							target.a(column.int__2());
							target.a(column.a());
							target.byte_(column.new_());
							target.try_(column.char_());
							target.do__2(column.case_());
							laneToLayout.put(column, target);
							cursor.if_();
							if (debug) {
								return lane;
							}
							if (!debug) {
								state = 0;
								continue;
							}
						}
						y.d.e nodes = graph.b();
						cellLoop:
						while (nodes.do_()) {
							y.d.y_2 node = nodes.c();
							l cell = (l) cells.for_(node);
							if (debug) {
								return lane;
							}
							if (cell != null) {
								if (cell.do_()) {
									HashSet rowSet = new HashSet<>();
									y.d.ab laneRows = new y.d.ab();
									HashSet columnSet = new HashSet<>();
									y.d.ab laneColumns = new y.d.ab();
									// A multi-pair cell becomes a cell over the distinct
									// counterparts of its pairs; the sets drop repeats while the
									// lists keep first-seen order.
									for (l.a pair : (Collection<l.a>) cell.for_()) {
										ae column = (ae) laneToLayout.get(pair.if_);
										if (columnSet.add(column)) {
											laneColumns.add(column);
										}
										o row = (o) nodeToLayout.get(pair.a);
										if (!rowSet.add(row)) {
											continue;
										}
										laneRows.add(row);
										if (debug) {
											continue cellLoop;
										}
										if (debug) {
											break;
										}
									}
									cellMap.a(node, lane.a(laneColumns, laneRows));
									if (debug) {
										cellMap.a(node, lane.a((ae) laneToLayout.get(cell.a()), (o) nodeToLayout.get(cell.if_())));
									}
								} else {
									// A cell whose do_() is false becomes a single counterpart
									// cell built from its a() and if_().
									cellMap.a(node, lane.a((ae) laneToLayout.get(cell.a()), (o) nodeToLayout.get(cell.if_())));
								}
							}
							nodes.if_();
						}
						break;
					}
					flag = cursor.do_();
					state = 1;
				}
				break;
			}
		} else if (alignment == 1) {
			// Here items of for__3() become ae entries and items of if__3() become o entries.
			lane = new a6(metrics.for__3().size(), metrics.if__3().size());
			y.d.g cursor = metrics.for__3().a();
			while (cursor.do_()) {
				o row = (o) cursor.for_();
				ae target = lane.do__3(row.a());
				target.a(row.if__2());
				target.a(row.char_());
				target.byte_(row.case_());
				target.try_(row.new_());
				target.do__2(row.try__2());
				nodeToLayout.put(row, target);
				cursor.if_();
				if (debug) {
					return lane;
				}
				if (debug) {
					break;
				}
			}

			int lastColumn = metrics.if__3().size() - 1;
			y.d.g columnCursor = metrics.if__3().a();
			while (columnCursor.do_()) {
				ae column = (ae) columnCursor.for_();
				if (debug) {
					return lane;
				}
				o target;
				if (reversed) {
					target = lane.a(column.do_());
					target.int_(column.char_());
					target.a(column.new_());
				} else {
					// Alignment 1 mirrors if__3() indices unless reversed; alignment 3 below does
					// the opposite and also always mirrors for__3().
					target = lane.a(lastColumn - column.do_());
					target.int_(column.new_());
					target.a(column.char_());
				}
				target.a(column.int__2());
				target.for_(column.a());
				target.do__2(column.case_());
				laneToLayout.put(column, target);
				columnCursor.if_();
				if (debug) {
					break;
				}
			}

			y.d.e nodes = graph.b();
			cellLoop:
			while (nodes.do_()) {
				y.d.y_2 node = nodes.c();
				l cell = (l) cells.for_(node);
				if (debug) {
					return lane;
				}
				if (cell != null) {
					if (cell.do_()) {
						HashSet rowSet = new HashSet<>();
						y.d.ab laneRows = new y.d.ab();
						HashSet columnSet = new HashSet<>();
						y.d.ab laneColumns = new y.d.ab();
						for (l.a pair : (Collection<l.a>) cell.for_()) {
							// Because the roles are swapped, pair.a is looked up in nodeToLayout
							// and gives an ae, and pair.if_ in laneToLayout gives an o.
							ae column = (ae) nodeToLayout.get(pair.a);
							if (columnSet.add(column)) {
								laneColumns.add(column);
							}
							o row = (o) laneToLayout.get(pair.if_);
							if (!rowSet.add(row)) {
								continue;
							}
							laneRows.add(row);
							if (debug) {
								continue cellLoop;
							}
							if (debug) {
								break;
							}
						}
						cellMap.a(node, lane.a(laneColumns, laneRows));
						if (debug) {
							cellMap.a(node, lane.a((ae) nodeToLayout.get(cell.if_()), (o) laneToLayout.get(cell.a())));
						}
					} else {
						cellMap.a(node, lane.a((ae) nodeToLayout.get(cell.if_()), (o) laneToLayout.get(cell.a())));
					}
				}
				nodes.if_();
			}
		} else if (alignment == 3) {
			lane = new a6(metrics.for__3().size(), metrics.if__3().size());
			int lastRow = metrics.for__3().size() - 1;
			y.d.g cursor = metrics.for__3().a();
			while (cursor.do_()) {
				o row = (o) cursor.for_();
				ae target = lane.do__3(lastRow - row.a());
				target.a(row.if__2());
				target.a(row.char_());
				target.byte_(row.new_());
				target.try_(row.case_());
				target.do__2(row.try__2());
				nodeToLayout.put(row, target);
				cursor.if_();
				if (debug) {
					return lane;
				}
				if (debug) {
					break;
				}
			}

			int lastColumn = metrics.if__3().size() - 1;
			y.d.g columnCursor = metrics.if__3().a();
			while (columnCursor.do_()) {
				ae column = (ae) columnCursor.for_();
				if (debug) {
					return lane;
				}
				o target;
				if (reversed) {
					target = lane.a(lastColumn - column.do_());
					target.int_(column.new_());
					target.a(column.char_());
					if (debug) {
						target = lane.a(column.do_());
						target.int_(column.char_());
						target.a(column.new_());
					}
				} else {
					target = lane.a(column.do_());
					target.int_(column.char_());
					target.a(column.new_());
				}
				target.a(column.int__2());
				target.for_(column.a());
				target.do__2(column.case_());
				laneToLayout.put(column, target);
				columnCursor.if_();
				if (debug) {
					break;
				}
			}

			y.d.e nodes = graph.b();
			cellLoop:
			while (nodes.do_()) {
				y.d.y_2 node = nodes.c();
				l cell = (l) cells.for_(node);
				if (debug) {
					return lane;
				}
				if (cell != null) {
					if (cell.do_()) {
						HashSet rowSet = new HashSet<>();
						y.d.ab laneRows = new y.d.ab();
						HashSet columnSet = new HashSet<>();
						y.d.ab laneColumns = new y.d.ab();
						for (l.a pair : (Collection<l.a>) cell.for_()) {
							ae column = (ae) nodeToLayout.get(pair.a);
							if (columnSet.add(column)) {
								laneColumns.add(column);
							}
							o row = (o) laneToLayout.get(pair.if_);
							if (!rowSet.add(row)) {
								continue;
							}
							laneRows.add(row);
							if (debug) {
								continue cellLoop;
							}
							if (debug) {
								break;
							}
						}
						cellMap.a(node, lane.a(laneColumns, laneRows));
						if (debug) {
							cellMap.a(node, lane.a((ae) nodeToLayout.get(cell.if_()), (o) laneToLayout.get(cell.a())));
						}
					} else {
						cellMap.a(node, lane.a((ae) nodeToLayout.get(cell.if_()), (o) laneToLayout.get(cell.a())));
					}
				}
				nodes.if_();
			}
		} else if (alignment == 2) {
			lane = new a6(metrics.if__3().size(), metrics.for__3().size());
			int lastRow = metrics.for__3().size() - 1;
			y.d.g cursor = metrics.for__3().a();
			int number;
			while (true) {
				if (cursor.do_()) {
					o row = (o) cursor.for_();
					// Alignment 2 mirrors for__3() unless reversed, the opposite of alignment 0,
					// and always mirrors if__3().
					number = reversed ? 1 : 0;
					if (debug) {
						break;
					}
					o target;
					if (number != 0) {
						target = lane.a(row.a());
						target.int_(row.new_());
						target.a(row.case_());
					} else {
						target = lane.a(lastRow - row.a());
						target.int_(row.case_());
						target.a(row.new_());
					}
					target.a(row.if__2());
					target.for_(row.char_());
					target.do__2(row.try__2());
					nodeToLayout.put(row, target);
					cursor.if_();
					if (!debug) {
						continue;
					}
				}
				number = metrics.if__3().size() - 1;
				break;
			}

			int lastColumn = number;
			y.d.g columnCursor = metrics.if__3().a();
			while (columnCursor.do_()) {
				ae column = (ae) columnCursor.for_();
				ae target = lane.do__3(lastColumn - column.do_());
				target.a(column.int__2());
				target.a(column.a());
				target.byte_(column.char_());
				target.try_(column.new_());
				target.do__2(column.case_());
				laneToLayout.put(column, target);
				columnCursor.if_();
				if (debug) {
					return lane;
				}
				if (debug) {
					break;
				}
			}

			y.d.e nodes = graph.b();
			cellLoop:
			do {
				if (!nodes.do_()) {
					break;
				}
				y.d.y_2 node = nodes.c();
				l cell = (l) cells.for_(node);
				if (debug) {
					return lane;
				}
				if (cell != null) {
					if (cell.do_()) {
						HashSet rowSet = new HashSet<>();
						y.d.ab laneRows = new y.d.ab();
						HashSet columnSet = new HashSet<>();
						y.d.ab laneColumns = new y.d.ab();
						for (l.a pair : (Collection<l.a>) cell.for_()) {
							ae column = (ae) laneToLayout.get(pair.if_);
							if (columnSet.add(column)) {
								laneColumns.add(column);
							}
							o row = (o) nodeToLayout.get(pair.a);
							if (!rowSet.add(row)) {
								continue;
							}
							laneRows.add(row);
							if (debug) {
								continue cellLoop;
							}
							if (debug) {
								break;
							}
						}
						cellMap.a(node, lane.a(laneColumns, laneRows));
						if (debug) {
							cellMap.a(node, lane.a((ae) laneToLayout.get(cell.a()), (o) nodeToLayout.get(cell.if_())));
						}
					} else {
						cellMap.a(node, lane.a((ae) laneToLayout.get(cell.a()), (o) nodeToLayout.get(cell.if_())));
					}
				}
				nodes.if_();
			} while (!debug);
		}

		// Overwrites the providers under these keys; if_ saved the earlier ones and puts them back
		// at its end.
		graph.a(a6.do_, cellMap);
		graph.a(a6.if_, y.a.i.a(lane));
		return lane;
	}

	/**
	 * The last stop item seen by assignGroupLanes; trailing items are added to its lane.
	 */
	private o lastNode;
	/**
	 * Non-stop items after the last stop; stays null when the list ends on a stop.
	 */
	private y.d.ab lastLaneNodes;
	/**
	 * Stop item to the lane created for it.
	 */
	private HashMap nodeToLane;
	/**
	 * Read from metrics.for_ in buildLaneLayout; values 0 to 3 select the branches there and in
	 * alignLanes.
	 */
	private byte alignment;
	private boolean reversed;
	/**
	 * Lane to the non-stop items placed before its stop.
	 */
	private HashMap laneToNodes;
	/**
	 * Item of if__3() to its working-grid counterpart, read back by alignLanes.
	 */
	private HashMap laneToLayout;
	/**
	 * Item of for__3() to its working-grid counterpart, read back by alignLanes.
	 */
	private HashMap nodeToLayout;
	private y.d.k originalGroupKey;
	private y.d.k cellIdKey;
	/**
	 * The groupKey provider in place before assignGroupLanes replaced it.
	 */
	private y.d.k savedGroupKey;
	private static final Object groupKey;

	public LaneLayouter() {
		alignment = 0;
		reversed = false;
	}

	/**
	 * Creates lanes with ids 0, 1, 2 in creation order; lanesView is a read-only view that
	 * reflects later additions.
	 */
	private static final class LaneSet {
		private final ArrayList lanes;
		private final Collection lanesView;

		LaneSet() {
			lanes = new ArrayList<>();
			lanesView = Collections.unmodifiableCollection(lanes);
		}

		d addLane(o source) {
			int id = lanes.size();
			// The id equals the count before adding, so ids are consecutive from 0.
			d lane = new d(new Integer(id));
			lane.a(id);
			lane.a(true);
			lane.do__2(source.char_());
			lane.new__2(source.case_());
			lane.int__2(source.new_());
			lane.if__3(source.try__2());
			lanes.add(lane);
			return lane;
		}

		Collection getLanes() {
			return lanesView;
		}
	}

	static {
		groupKey = y.c.g.an.m1;
	}
}
