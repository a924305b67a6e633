/*
 * Keeps, for each source object, an ordered list of change records in a map that is created in the
 * constructor. When a graph is given, the map is also registered on that graph under Binding.KEY,
 * so other code can read it from there. Each add method builds one Change, appends it to the
 * source's list through recordChange and returns it. clearEntry drops one source's list. dispose
 * unregisters and releases the map, so it must be the last call made on the recorder.
 */
package graph.layout.ordering;

import y.core.ChainList;
import y.core.DataAcceptor;
import y.core.Graph;
import y.util.DataProviders;
import y.util.GraphFactory;

/**
 * Records the changes added for each source object in a map. The map is
 * registered at the graph under {@link Binding#KEY}.
 */
class ChangeRecorder implements Binding {
  private Graph graph;
  /**
   * Maps each source object to a ChainList of Change objects, kept in the order they were added.
   */
  private DataAcceptor values;

  public ChangeRecorder(Graph graph) {
    this.graph = graph;
    values = GraphFactory.createMap();

    // A null graph is allowed, and then the map can only be reached through getValues.
    if( (graph != null)) {
      graph.addDataProvider(Binding.KEY, DataProviders.wrap((Object) values));
    }
  }

  public Object getValues() {
    return values;
  }

  /**
   * Unregisters the map from the graph and releases it.
   */
  public void dispose() {
    if( (graph != null)) {
      graph.removeDataProvider(Binding.KEY);
      // Clearing the reference makes a second dispose skip the removal from the graph.
      graph = null;
    }

    values = null;
  }

  public Edit addInsertion(Object instanceOop, Object source) {
    // Passes a fixed 1 where addInsertionAt passes the caller's offset; removals use -1 as the
    // first argument where insertions use 1.
    Change change = new Change((byte) 1, instanceOop, 1);
    recordChange(source, change);

    return change;
  }

  public Edit addInsertionAt(Object instanceOop, Object source, int insertionOffset) {
    Change change = new Change((byte) 1, instanceOop, insertionOffset);
    recordChange(source, change);

    return change;
  }

  public Edit addInsertionRange(Object instanceOop, Object source, int startAt, int endAt) {
    Change change = new Change((byte) 1, instanceOop, startAt, endAt);
    recordChange(source, change);

    return change;
  }

  public Edit addRemoval(Object instanceOop, Object source) {
    Change change = new Change((byte) -1, instanceOop, 1);
    recordChange(source, change);

    return change;
  }

  public Edit addRemovalAt(Object instanceOop, Object source, int removeOffset) {
    Change change = new Change((byte) -1, instanceOop, removeOffset);
    recordChange(source, change);

    return change;
  }

  public Edit addRemovalRange(Object instanceOop, Object source, int startAt, int endAt) {
    Change change = new Change((byte) -1, instanceOop, startAt, endAt);
    recordChange(source, change);

    return change;
  }

  public Edit addUpdate(Object instanceOop, Object source) {
    // Updates, marks and unmarks pass 0 in the third slot, and marks and unmarks carry no object.
    Change change = new Change((byte) 0, instanceOop, 0);
    recordChange(source, change);

    return change;
  }

  public Edit addMark(Object source) {
    Change change = new Change((byte) 2, null, 0);
    recordChange(source, change);

    return change;
  }

  public Edit addUnmark(Object source) {
    Change change = new Change((byte) -2, null, 0);
    recordChange(source, change);

    return change;
  }

  //Removes the changes recorded for the given source.
  public void clearEntry(Object source) {
    // Setting null leaves no list for the source, so the next recordChange for it starts a new
    // empty one.
    values.set(source, null);
  }

  /**
   * Creates the source's list on its first change. For example, two addRemoval calls for source s
   * give s the list [removal, removal].
   */
  private void recordChange(Object source, Change change) {
    ChainList sourceValues = (ChainList)values.get(source);

    if( (sourceValues == null)) {
      sourceValues = new ChainList();
      values.set(source, sourceValues);
    }

    sourceValues.add(change);
  }
}
