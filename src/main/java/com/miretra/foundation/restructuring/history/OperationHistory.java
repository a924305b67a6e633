/*
 * Keeps an undoable list of restructuring operations for one named view, a separate list of hide
 * filters, and chains for the hidden nodes, and writes all of it to and from XML. New operations
 * go through add into applyOp, which applies each one and, when recording, files it after cutting
 * off anything past undoIndex or filterIndex. Undo, redo and their filter versions move one index
 * by reverting or reapplying a single entry. applyWithPost replays the stored list, then rebuilds
 * filters from the saved hides, then runs extra commands. computeConsolidated instead walks the
 * current view tree to derive an equivalent fresh list of operations.
 */
package com.miretra.foundation.restructuring.history;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.dependency.nodes.ExtensionNode;
import com.miretra.foundation.dependency.nodes.FolderNode;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.restructuring.ArrayUtils;
import com.miretra.foundation.restructuring.CompoundOperation;
import com.miretra.foundation.restructuring.CutOperation;
import com.miretra.foundation.restructuring.ClearOperation;
import com.miretra.foundation.restructuring.FolderOperation;
import com.miretra.foundation.restructuring.HideOperation;
import com.miretra.foundation.restructuring.Interval;
import com.miretra.foundation.restructuring.ItemLookup;
import com.miretra.foundation.restructuring.NameResolver;
import com.miretra.foundation.restructuring.NodePlacer;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.PasteListOperation;
import com.miretra.foundation.restructuring.PasteOperation;
import com.miretra.foundation.restructuring.TreeModel;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class OperationHistory extends Interval {

  // these statics define how deep we go into compoundops when generating lists
  public static final int MODE_ALL = 0; // all atomic operations
  public static final int MODE_APPLIED = 1; // only ops that have been applied
  public static final int MODE_HIDDEN = 2; // only hide/filter ops
  public static final int MODE_NONE = 3; // does not collect any ops

  protected String label;
  protected String viewName; // applies to; "Codemap" unless given (an initializer would overwrite the one read from XML)

  /**
   * Index of the last operation counted as done: -1 means none, operations.size() - 1 means all.
   * canUndo, canRedo, currentOp and the active branch of collectOps all read it.
   */
  protected int undoIndex = -1;
  /**
   * Layout captured before the first operation of an empty list is applied, or at the start of a
   * full replay.
   */
  protected NodePlacer pasteSource = null;
  /**
   * Layout of the current operation, refreshed after add, undo, redo and replay.
   */
  protected NodePlacer savedState = null;
  /**
   * Chains naming every hidden node in the tree, rebuilt by collectHides after filter changes,
   * written as hide elements and turned back into HideOperations on replay.
   */
  protected List hides;

  /**
   * Filter operations, kept apart from operations; filterIndex plays the role for them that
   * undoIndex plays for operations.
   */
  protected List filters = new ArrayList();
  protected int filterIndex = -1;
  /**
   * One of the MODE constants; only getOpsAtListMode uses it to choose what to list.
   */
  protected int listMode;

  public OperationHistory(String label) {

    this.label = label;
    listMode = (MODE_ALL);
    viewName = "Codemap";

  }

  /**
   * Allows a history to "belong" to a view.
   */
  public OperationHistory(String label, String viewName) {

    this.label = label;
    listMode = (MODE_ALL);
    this.viewName = viewName;

  }

  /**
   * Fields with initializers (undoIndex, filters, filterIndex, pasteSource, savedState) are set
   * only after super(e) returns, so this constructor gives viewName and listMode no defaults.
   */
  public OperationHistory(Element e) {

    super(e);

  }

  /**
   * Makes a copy of this history that applies to the same visualization
   * context. If <code>flatten</code> is true, the list is flattened into
   * atomic operations.
   */
  public OperationHistory copyInView(boolean flatten) {

    return copy(flatten, viewName);

  }

  /** Callers ask for a copy by flatten alone: a copy in the same view. */
  public OperationHistory copy(boolean flatten) {
    return copyInView(flatten);
  }

  /**
   * Makes a copy of this history that applies to visualization context <code>newViewName</code>.
   * If <code>flatten</code> is true, the list is flattened into atomic
   * operations.
   */
  public OperationHistory copy(boolean flatten, String newViewName) {

    // Each operation is written to XML and parsed back through ItemLookup, so the copy holds new
    // Operation objects; one that throws on the way is left out of the copy. The copy is inactive,
    // so getAllOps on it lists every entry.
    OperationHistory copy = new OperationHistory((flatten ? "Flattened copy of " : "Copy of ") + label);
    copy.owner = owner;
    copy.viewName = newViewName;
    copy.active = false;
    copy.listMode = listMode;

    List ops = getOps(flatten);
    for (int i = 0; i < ops.size(); i++) {
      Operation op = (Operation) ops.get(i);
      try {
        copy.add(ItemLookup.fromXml(op.writeXml(new Element("dummy"))));
      } catch (Exception ex) {

      }
    }

    // Counts every copied entry as done, e.g. 4 copied operations give undoIndex 3.
    copy.undoIndex = copy.operations.size() - 1;

    if (hides != null) {
      for (int i = 0; i < hides.size(); i++)
      {
        if (copy.hides == null) {
          copy.hides = new ArrayList();
        }
        // The Chain objects themselves are shared with this history.
        copy.hides.add((Chain) hides.get(i));
      }
    }

    return copy;

  }

  /**
   * Makes a consolidated copy of this history that applies to the same
   * visualization context.
   */
  public OperationHistory consolidatedCopy(DefaultKeys keys) {

    // Set up like copy(), but the operations come from computeConsolidated, derived from the tree
    // in keys rather than from the stored list.
    OperationHistory copy = new OperationHistory("Consolidated copy of " + label);
    copy.owner = owner;
    copy.viewName = viewName;
    copy.active = (false);
    copy.listMode = (listMode);

    List ops = computeConsolidated(keys);
    for (int i = 0; ops != null && i < ops.size(); i++) {
      Operation op = (Operation) ops.get(i);
      try {
        copy.add(ItemLookup.fromXml(op.writeXml(new Element("dummy"))));
      } catch (Exception ex) {

      }
    }

    copy.undoIndex = copy.operations.size() - 1;

    if (hides != null) {
      for (int i = 0; i < hides.size(); i++)
      {
        if (copy.hides == null) {
          copy.hides = new ArrayList();
        }
        copy.hides.add((Chain) hides.get(i));
      }
    }

    return copy;

  }

  /**
   * Drops undone operations and filters so they can no longer be redone, then marks the history
   * active. For example, 5 operations with undoIndex 2 leave 3, and from then on collectOps lists
   * only up to undoIndex.
   */
  public void markActive() {

    undoIndex = trimTo(operations, undoIndex);

    filterIndex = trimTo(filters, filterIndex);

    active = (true);

  }

  /**
   * Calls undo on every stored operation object, then rebuilds the list and marks the history
   * inactive.
   */
  public void rebuildFromFilters() {

    for (int i = 0; i < operations.size(); i++) {
      Operation op = (Operation) operations.get(i);
      op.undo();
    }
    // When the history is still active, getAllOps returns only entries up to undoIndex, so this
    // also discards redo entries; when it is inactive it returns a new list with the same
    // operations.
    this.operations = getAllOps();
    undoIndex = getAllOps().size() - 1;

    filterIndex = trimTo(filters, filterIndex);

    active = (false);

  }

  @Override
  protected void readXml(Element root) {

    // The element must carry an active attribute, since its value is lowered without a null check.
    label = root.getAttributeValue("name");
    active = (root.getAttributeValue("active").toLowerCase().equals("true"));
    // A missing list attribute keeps the current listMode.
    if (root.getAttributeValue("list") != null)
      listMode = new Integer(root.getAttributeValue("list")).intValue();
    if (root.getAttributeValue("todo") != null)
      todo = root.getAttributeValue("todo").toLowerCase().equals("true");
    // A missing hiview leaves viewName null, which appliesTo treats as matching any structure.
    viewName = root.getAttributeValue("hiview");

    if (root.getChild("hide") != null) {
      hides = new ArrayList();
      Iterator iter = root.getChildren("hide").iterator();
      while (iter.hasNext()) {
        Element hide = (Element) iter.next();
        hides.add(new Chain(hide, "item"));
      }
    }

    // The hides and the attributes are read before the element goes to the superclass.
    super.readXml(root);

  }

  // sets up each op with its context
  void setupOps() {

    for (Operation op : (List<Operation>) operations) {
      try {
        op.setup();
      } catch (Exception ex) {
        ex.printStackTrace();
        HeadwayLogger.info("[Warning] Failed to setup restructuring " + op.toString() + " (" + ex.getMessage()
            + ")");
      }
    }

    updateUndoIndex();

  }

  public final void updateUndoIndex() {

    this.undoIndex = operations.size() - 1;

  }

  @Override
  public final Element toXml() {

    // Writes the same attributes readXml reads back, with list as its integer and one hide child
    // per chain.
    Element root = super.toXml();

    root.setAttribute("name", label);
    if (viewName != null)
      root.setAttribute("hiview", viewName);
    root.setAttribute("active", Boolean.toString(active));
    root.setAttribute("todo", Boolean.toString(todo));
    root.setAttribute("list", "" + listMode);

    // write the hides
    if (hides != null && hides.size() > 0) {
      Iterator iter = hides.iterator();
      while (iter.hasNext()) {
        Element hide = XmlUtil.addChild(root, "hide");
        Chain chain = (Chain) iter.next();
        chain.writeXml("item", hide);
      }
    }

    return root;

  }

  public final void setListMode(int listMode) {

    this.listMode = listMode;

  }

  public final int getListMode() {

    return listMode;

  }

  @Override
  public void reset() {

    // pasteSource, filters and hides are left as they are here; only the undo position and the
    // saved layout are cleared.
    super.reset();

    undoIndex = -1;
    savedState = null;

  }

  /**
   * First drops entries past undoIndex, then removes each remaining operation not marked applied,
   * then points undoIndex at the new last entry.
   */
  public void pruneInactive() {

    undoIndex = trimTo(operations, undoIndex);

    // Iterating a copy keeps removals from shifting the loop.
    List ops = new ArrayList(operations);
    for (int i = 0; i < ops.size(); i++) {
      if (!((Operation) ops.get(i)).isApplied())
        operations.remove(ops.get(i));
    }

    undoIndex = operations.size() - 1;

  }

  @Override
  public boolean isEmpty() {

    // Counts through getAllOps, so on an active history undone operations past undoIndex don't
    // make it non-empty.
    return (getAllOps().size() == 0 && (hides == null || hides.size() == 0));

  }

  /** Whether the list holds operations or hides, so that switching to it changes the model. */
  public boolean hasOperations() {
    return !isEmpty();
  }

  public void setPasteSource(NodePlacer pasteSource) {

    this.pasteSource = pasteSource;

  }

  public NodePlacer getPasteSource() {

    return pasteSource;

  }

  public void setSavedState(NodePlacer savedState) {

    this.savedState = savedState;

  }

  public NodePlacer getSavedState() {

    return savedState;

  }

  /**
   * Returns null if the history is empty or if the current index is invalid.
   */
  public Operation currentOp() {

    // The size test goes through getAllOps, but the entry is read straight from operations at
    // undoIndex.
    if (getAllOps().size() > 0 && (undoIndex > -1))
      return (Operation) operations.get(undoIndex);

    return null;

  }

  @Override
  public List getAllOps() {

    return collectOps(MODE_ALL, false);

  }

  public List getOps(boolean listStructuredAsAtomics) {

    return collectOps(MODE_ALL, listStructuredAsAtomics);

  }

  public List getOpsAtListMode(boolean listStructuredAsAtomics) {

    return collectOps(listMode, listStructuredAsAtomics);

  }

  /**
   * MODE_NONE gives an empty list, and MODE_APPLIED and MODE_HIDDEN copy the superclass's applied
   * and hidden collections without expanding folders. Any other value walks operations through
   * collectOp.
   */
  private List collectOps(int listMode, boolean listStructuredAsAtomics) {

    List ops = new ArrayList();

    if (listMode == MODE_NONE)
      ops.clear();
    else if (listMode == MODE_APPLIED) {
      for (int i = 0; i < getAppliedCount(); i++)
        ops.add(getApplied(i));
    } else if (listMode == MODE_HIDDEN) {
      for (int i = 0; i < hiddenOps.size(); i++)
        ops.add(hiddenOps.get(i));
    } else
    // all ops
    {
      // An active history lists only done entries, 0 through undoIndex. An inactive one lists them
      // all, whatever undoIndex is.
      if (isActive()) {
        // An index at or past the list size is thrown as an error rather than clamped.
        if (undoIndex >= operations.size())
          throw new IllegalStateException("Set index is out of scope");
        for (int i = 0; i <= undoIndex && i < operations.size(); i++)
          collectOp(ops, (Operation) operations.get(i), listStructuredAsAtomics, listMode);
      } else
        for (int i = 0; i < operations.size(); i++)
          collectOp(ops, (Operation) operations.get(i), listStructuredAsAtomics, listMode);
    }

    return ops;

  }

  /**
   * With flattening, a FolderOperation is replaced by the recursive expansion of its nested
   * operations. For example, a folder holding a cut and a sub-folder with two pastes yields those
   * three leaves. An empty folder is kept only in MODE_ALL, and leaves are added only in MODE_ALL.
   */
  private void collectOp(List ops, Operation op, boolean listStructuredAsAtomics, int listMode) {

    //remove composites
    if (listStructuredAsAtomics && op instanceof FolderOperation) {
      FolderOperation folderOp = (FolderOperation) op;
      if (folderOp.nested.operations.size() > 0) {
        for (int j = 0; j < folderOp.nested.operations.size(); j++)
          collectOp(ops, (Operation) folderOp.nested.operations.get(j), listStructuredAsAtomics, listMode);
      } else if (listMode == MODE_ALL) // only list empty folders in the full list
        ops.add(op);
    } else if (listMode == MODE_ALL)
      ops.add(op);

  }

  /**
   * A null viewName matches any structure; otherwise the structure name must be equal, and keys
   * must also report ready.
   */
  public boolean appliesTo(DefaultKeys keys) {

    if (!(viewName == null || viewName.equals(keys.structure.getName())))
      return false;
    else if (!keys.isReady())
      return false;
    else
      return true;

  }

  public String getViewName() {

    return viewName;

  }

  public String getName() {

    return label;

  }

  public void setName(String name) {

    label = name;

  }

  /**
   * If <code>markApplied</code> is true, marks the ops before the first
   * occurrence of <code>lastOp</code> as applied; otherwise marks the ops
   * after its last occurrence as unapplied.
   */
  public void markOpsUpTo(Operation lastOp, boolean markApplied) {

    if (markApplied) {
      for (int i = 0; i < operations.size(); i++) {
        Operation op = (Operation) operations.get(i);
        if (op.equals(lastOp))
          return;
        op.markApplied(true);
      }
    } else {
      for (int i = operations.size() - 1; i >= 0; i--) {
        Operation op = (Operation) operations.get(i);
        if (op.equals(lastOp))
          return;
        op.markApplied(false);
      }
    }

  }

  /**
   * Only the current entry at undoIndex is checked. A CompoundOperation counts even if it holds no
   * cut; paste then undoes it and adds nothing.
   */
  public boolean hasPasteTarget() {

    if (currentOp() != null) {
      Operation lastOp = currentOp();
      // if its a cut operation and gives target nodes, then we can paste
      if (lastOp instanceof CutOperation || lastOp instanceof CompoundOperation)
        return true;
    }

    return false;

  }

  /**
   * Turns the last cut into a move: the cut is undone first, then a paste of the same node under
   * locus is added as a new recorded operation. Returns null on success or when there is nothing
   * to move, otherwise a message.
   */
  public synchronized String paste(DefaultKeys keys, PlacementSource placer, ViewNode locus) throws Exception {

    if (hasPasteTarget()) {
      Operation lastOp = currentOp();
      if (lastOp instanceof CutOperation) {
        CutOperation cutOp = (CutOperation) lastOp;
        // undo the cut, and paste at the locus instead
        if (undo(keys, placer) == null) {
          // If after the undo the node already sits under locus, the cut stays undone and nothing
          // is added.
          if (cutOp.getCutNode().getParent() == locus)
            return null;

          return add(keys, new PasteOperation(cutOp.getCutNode(), locus), placer);
        } else
          return "Can't undo the cut.";

      } else if (lastOp instanceof CompoundOperation) {
        CompoundOperation compOp = (CompoundOperation) lastOp;
        if (undo(keys, placer) == null) {
          // Cuts whose node is already under locus are skipped. If none remain, the compound stays
          // undone and null is returned.
          List targetItems = new ArrayList();
          for (Operation op : (List<Operation>) compOp.getOperations()) {
            if (op instanceof CutOperation) {
              CutOperation cutOp = (CutOperation) op;
              if (cutOp.getCutNode().getParent() == locus)
                continue;
              else
                targetItems.add(cutOp.cutItem);
            }
          }

          if (targetItems.size() == 0)
            return null;
          else
            return add(keys, new PasteListOperation(targetItems, locus), placer);
        } else
          return "Can't undo the cut.";

      } else
        return "Don't know how to paste: " + lastOp.toString();

    }

    return "Nothing to paste";

  }

  /**
   * For example, 4 operations with undoIndex 1 allow redoing entries 2 and 3.
   */
  public boolean canRedo() {

    return (operations.size() > 0 && undoIndex < operations.size() - 1);

  }

  /**
   * May return null.
   */
  public Operation peekRedo() {

    if (canRedo())
      return (Operation) operations.get(undoIndex + 1);

    return null;

  }

  /**
   * Callers should check canRedo first, because with no next entry get(undoIndex + 1) throws;
   * refresh still runs.
   */
  public synchronized String redo(DefaultKeys keys, PlacementSource placer) throws Exception {

    try {
      Operation redoOp = (Operation) operations.get(undoIndex + 1);
      if (operations.contains(redoOp)) {
        if (!redoOp.isApplied()) {
          // Reapplied without recording, so later entries stay and the list is not cut off.
          String error = applyOp(keys, redoOp, (/* forward */true), (/* record */false), placer, true);
          if (error != null)
            return error;
          else {
            undoIndex++;
            // The new current operation supplies savedState, and one is captured from placer if it
            // has none yet.
            Operation currentOp = currentOp();
            if (currentOp != null) {
              if (currentOp.getSavedState() == null)
                currentOp.setSavedState(placer.capture(keys, null));
              setSavedState(currentOp.getSavedState());
            } else
              setSavedState(null);
            return null;
          }
        } else
          return "Operation already applied, so cannot redo op " + redoOp;
      } else
        return "Operation not contained, so cannot redo op " + redoOp;
    } finally {
      refresh(keys);
    }

  }

  public boolean canRedoFilter() {

    return (filters.size() > 0 && filterIndex < filters.size() - 1);

  }

  /**
   * May return null.
   */
  public Operation peekRedoFilter() {

    if (canRedoFilter())
      return (Operation) filters.get(filterIndex + 1);

    return null;

  }

  /**
   * Same pattern as redo, but for filters. It afterwards drops undone structural operations and
   * rebuilds hides from the whole tree.
   */
  public synchronized String redoFilter(DefaultKeys keys, PlacementSource placer) throws Exception {

    try {
      Operation redoOp = (Operation) filters.get(filterIndex + 1);
      if (filters.contains(redoOp)) {
        if (!redoOp.isApplied()) {
          String error = applyOp(keys, redoOp, (/* forward */true), (/* record */false), placer, true);
          if (error != null)
            return error;
          else {
            filterIndex++;

            undoIndex = trimTo(operations, undoIndex);

            // regenerate hides
            hides = collectHides(keys.rootNode, new ArrayList());
            return null;
          }
        } else
          return "Operation already applied, so cannot redo filter " + redoOp;
      } else
        return "Operation not contained, so cannot redo filter " + redoOp;
    } finally {
      refresh(keys);
    }

  }

  public boolean canUndo() {

    return (operations.size() > 0 && undoIndex > -1);

  }

  /**
   * May return null.
   */
  public Operation peekUndo() {

    if (canUndo())
      return (Operation) operations.get(undoIndex);

    return null;

  }

  /**
   * Reverts the entry at undoIndex through applyOp with forward false. With undoIndex at -1, get
   * throws, so callers check canUndo first.
   */
  public synchronized String undo(DefaultKeys keys, PlacementSource placer) throws Exception {

    try {
      Operation undoOp = (Operation) operations.get(undoIndex);
      if (operations.contains(undoOp)) {
        if (undoOp.isApplied()) {
          String error = applyOp(keys, undoOp, (/* forward */false), (/* record */false), null, true);
          if (error != null)
            return error;
          else {
            undoIndex--;
            Operation currentOp = currentOp();
            if (currentOp != null) {
              // The operation now current needs a layout; if it has none, placer must be present
              // to capture one.
              if (currentOp.getSavedState() == null)
                currentOp.setSavedState(placer.capture(keys, null));
              setSavedState(currentOp.getSavedState());
            } else
              setSavedState(null);
            return null;
          }
        } else {
          // this one wasn't applied to start with
          operations.remove(undoOp);
          undoIndex--;
          return null;
        }
      } else
        return "Operation not contained, so cannot undo op " + undoOp;
    } finally {
      refresh(keys);
    }

  }

  public boolean canUndoFilter() {

    return (filters.size() > 0 && filterIndex > -1);

  }

  /**
   * May return null.
   */
  public Operation peekUndoFilter() {

    if (canUndoFilter())
      return (Operation) filters.get(filterIndex);

    return null;

  }

  /**
   * Mirrors undo for filters. No placer is needed because filters carry no layout, and hides are
   * rebuilt from the tree after a successful revert.
   */
  public synchronized String undoFilter(DefaultKeys keys) throws Exception {

    try {
      Operation undoOp = (Operation) filters.get(filterIndex);
      if (filters.contains(undoOp)) {
        if (undoOp.isApplied()) {
          String error = applyOp(keys, undoOp, (/* forward */false), (/* record */false), null, true);
          if (error != null)
            return error;
          else {
            filterIndex--;

            // regenerate hides
            hides = collectHides(keys.rootNode, new ArrayList());
            return null;
          }
        } else {
          // this one wasn't applied to start with
          filters.remove(undoOp);
          filterIndex--;
          return null;
        }
      } else
        return "Operation not contained, so cannot undo filter " + undoOp;
    } finally {
      refresh(keys);
    }

  }

  /**
   * Rejects an operation that is already in the list or already applied; otherwise applyOp applies
   * and records it.
   */
  public synchronized String add(DefaultKeys keys, Operation matchesOp, PlacementSource placer) throws Exception {

    if (!operations.contains(matchesOp)) {
      if (!matchesOp.isApplied()) {
        String error = applyOp(keys, matchesOp, (/* forward */true), (/* record */true), placer, true);
        if (error != null)
          return error;
        else { // do we need to bake a set state?
          // A structural operation gets a layout here if applyOp's frequency rule left it without
          // one and a placer is given. Any layout it then holds becomes savedState.
          if (matchesOp.getSavedState() == null && placer != null && matchesOp.isStructural())
            matchesOp.setSavedState(placer.capture(keys, null));
          if (matchesOp.getSavedState() != null)
            setSavedState(matchesOp.getSavedState());
        }
      } else
        return "Operation already applied, so cannot add op " + matchesOp;
    } else
      return "Operation already contained, so cannot add op " + matchesOp;

    return null;

  }

  /**
   * Applies (forward) or reverts one operation and, when record is true, files it into operations
   * or filters. Returns null on success or skip and an error message otherwise; refresh always
   * runs afterward.
   */
  private String applyOp(DefaultKeys keys, Operation op, boolean forward, boolean record, PlacementSource placer,
      boolean dorefresh) throws Exception {

    try {
      if (!appliesTo(keys))
        return "Action created in the " + viewName + " view. Cannot apply to " + keys.structure.getName() + ".";

      // The first operation applied to a history with no view binds it to the current structure,
      // so later appliesTo checks need that same structure.
      if (viewName == null)
        viewName = keys.structure.getName();

      keys.prepare();
      if (forward) {
        if (!op.isApplied()) {
          // The pre-change layout is captured only for the first operation of an empty list, and
          // only if no paste source exists yet.
          if (placer != null && operations.size() == 0 && placer.isEnabled() && pasteSource == null)
            setPasteSource(placer.capture(keys, null));

          long before = System.currentTimeMillis();
          String error = op.apply(keys, getStructure());
          float secondsTaken = (System.currentTimeMillis() - before) / 1000L;
          HeadwayLogger.info("Finished \"" + op.opName + "\" in " + secondsTaken + " seconds");

          // position of the op in the list, used to decide whether to store a set state
          List ops = getAllOps();
          // 1-based position of op in the listed operations, or one past the end if it is not
          // listed. For example, a new op on a list of 5 gives 6, and with frequency 3 layouts are
          // captured at positions 3, 6, 9 and so on.
          int placercount =
              (ops.contains(op) ? ops.indexOf(op) : ops.size()) + 1;
          if (op.isStructural() && placer != null && placer.isEnabled() && placer.getFrequency() > 0
              && (placercount % placer.getFrequency()) == 0)
            op.setSavedState(placer.capture(keys, null));
          else
            op.setSavedState((NodePlacer) null);

          // Operations of type ArrayUtils are handled as filters; their hides are rebuilt here
          // even if apply returned an error.
          if (record && op instanceof ArrayUtils) {
            hides = collectHides(keys.rootNode, new ArrayList());
          }

          if (error == null) {
            if (dorefresh) {
              keys.rootNode.fireChanged();
            }
            // Recording a structural operation discards everything after undoIndex. For example, 5
            // entries at undoIndex 2 drop 2, append the new one, and undoIndex becomes 3.
            if (record && op.isStructural()) {
              int removeCount;

              // remove old ops...
              removeCount = operations.size() - 1 - undoIndex;
              for (int i = 0; i < removeCount; i++)
                operations.remove(operations.size() - 1);
              
              // ...and add this new one
              operations.add(op);
              
              // now fix indexes
              undoIndex = operations.size() - 1;
              filterIndex = trimTo(filters, filterIndex);
              return null;
            } else if (record && op instanceof ClearOperation) {
              // clear also clears the filters
              filters.clear();
              filterIndex = -1;
              return null;
            }

            else if (record && op instanceof ArrayUtils) {
              int removeCount;

              removeCount = filters.size() - 1 - filterIndex;
              for (int i = 0; i < removeCount; i++)
                filters.remove(filters.size() - 1);

              filters.add(op);
              filterIndex = filters.size() - 1;

              undoIndex = trimTo(operations, undoIndex);
            }
            
            return null;
          } else
            return error;

        } else
          return null;

      } else {
        // Reverting an operation that is not applied does nothing. Otherwise the root fires a
        // change before the revert's error is checked.
        if (!op.isApplied())
          return null;
        else { // undo it.
          String error = op.revert(getStructure(), false);
          keys.rootNode.fireChanged();
          
          if (error != null) {
            return error;
          } else {
            return null;
          }
        }
      }

    } finally {

      refresh(keys);

    }

  }

  /**
   * Removes entries after index and returns the new last index. For example, size 6 with index 2
   * removes 3 entries and returns 2, and index -1 empties the list and returns -1. An index at or
   * past the end removes nothing and returns size - 1.
   */
  private int trimTo(List list, int index) {

    int removeCount = list.size() - 1 - index;
    for (int i = 0; i < removeCount; i++)
      list.remove(list.size() - 1);

    return (list.size() - 1);

  }

  /**
   * Depth-first: a node's hidden targets become chains, then the walk descends into those hidden
   * targets and into the visible children, all appending to one shared collection.
   */
  private List collectHides(ViewNode node, List collection) {

    if (node.getHiddenTargets() != null) {
      for (ViewNode targetInContext : (List<ViewNode>) node.getHiddenTargets())
        collection.add(new Chain(targetInContext));
      for (ViewNode child : (List<ViewNode>) node.getHiddenTargets())
        collectHides(child, collection);
    }
    for (ViewNode child : (List<? extends ViewNode>) node.getChildren())
      collectHides(child, collection);

    return collection;

  }

  public void apply(DefaultKeys keys, PlacementSource placer, ProgressMonitor progress) {

    applyWithPost(keys, placer, progress, null);

  }

  /**
   * Replays the whole history onto the structure in keys, then restores hides as fresh filters,
   * then runs postCommands. Progress tasks are used only when a monitor is given, and the change
   * is fired once at the end because each step passes dorefresh false.
   */
  public void applyWithPost(DefaultKeys keys, PlacementSource placer, ProgressMonitor progress,
      List postCommands) {

    try {

      if (operations != null && operations.size() > 0) {
        // Every entry is marked unapplied so applyOp applies it again. Recording is off, so replay
        // does not change the list or undoIndex.
        for (Operation op : (List<Operation>) operations)
          op.setApplied(false);

        // This early return skips the hides and post commands too, but the finally block still
        // fires the change.
        if (viewName == null)
          viewName = keys.structure.getName();

        if (!appliesTo(keys))
          return;

        if (placer != null && placer.isEnabled())
          setPasteSource(placer.capture(keys, null));

        // step through operations
        String message = "Applying " + getAllOps().size() + " action(s)";
        ProgressTask task =
            progress != null ? new ProgressTask(progress, message, getAllOps().size()) : null;
        if (task != null)
          progress.begin(task);

        for (Operation op : (List<Operation>) operations) {
          try {
            if (op.getSetupData() != null)
              op.setup();

            // When shouldApply is false, forward is false and the op was just marked unapplied, so
            // applyOp returns null and the entry is skipped.
            String error =
                applyOp(keys, op, op.shouldApply(), (/* record */false), placer, (/* dorefresh */false));
            if (error != null)
              HeadwayLogger.info("[Warning] Failed to apply " + op + " (" + error + ")");
          } catch (Exception ex) {
            HeadwayLogger.info("[Warning] Failed to prepare/apply " + op);
            HeadwayLogger.logStackTrace(ex);
          }
          if (task != null) {
            progress.step(task, true);
            if (progress.isCancelled())
              break;
          }
        }

        // After replay, savedState comes from the operation at undoIndex, captured now if it has
        // none and placer is given.
        Operation currentOp = currentOp();
        if (currentOp != null) {
          if (currentOp.getSavedState() == null && placer != null)
            currentOp.setSavedState(placer.capture(keys, null));
          setSavedState(currentOp.getSavedState());
        } else
          setSavedState(null);

        if (task != null)
          progress.end(task);
      }

      if (hides != null && hides.size() > 0) {
        // step through the hides
        String message = "Restoring " + hides.size() + " hides";
        ProgressTask task =
            progress != null ? new ProgressTask(progress, message, hides.size()) : null;
        if (task != null)
          progress.begin(task);

        // Filters are rebuilt from the saved chains rather than replayed: one HideOperation per
        // chain that applies without error, with filterIndex at the last one. Chains that throw
        // are passed over.
        filters.clear();
        filterIndex = -1;

        Iterator iter = hides.iterator();
        while (iter.hasNext()) {
          try {
            Chain chain = (Chain) iter.next();

            HideOperation hideOp = new HideOperation(chain);

            String error =
                applyOp(keys, hideOp, hideOp.shouldApply(), (/* record */false), placer, (/* dorefresh */false));
            if (error != null)
              HeadwayLogger.info("[Warning] Failed to hide " + hideOp + " (" + error + ")");
            else {
              filters.add(hideOp);
              filterIndex++;
            }
          } catch (Exception ex) {
          }
          if (task != null) {
            progress.step(task, true);
            if (progress.isCancelled())
              break;
          }
        }

        if (task != null)
          progress.end(task);
      }

      if (postCommands != null && postCommands.size() > 0) {
        // step through the post commands
        String message = "Running " + postCommands.size() + " structural actions";
        ProgressTask task =
            progress != null ? new ProgressTask(progress, message, postCommands.size()) : null;
        if (task != null)
          progress.begin(task);

        // Post commands ignore cancellation; each runs even after the monitor reports cancelled.
        for (int i = 0; i < postCommands.size(); i++) {
          Operation op = (Operation) postCommands.get(i);
          try {
            if (op.getSetupData() != null)
              op.setup();

            String error =
                applyOp(keys, op, op.shouldApply(), (/* record */false), placer, (/* dorefresh */false));
            if (error != null)
              HeadwayLogger.info("[Warning] Failed to apply post-action " + op + " (" + error + ")");
          } catch (Exception ex) {
            HeadwayLogger.info("[Warning] Failed to prepare/apply post-action " + op);
            HeadwayLogger.logStackTrace(ex);
          }
          if (task != null) {
            progress.step(task, true);
          }
        }

        if (task != null)
          progress.end(task);
      }

    } finally {
      keys.rootNode.fireChanged();
      refresh(keys);

    }

  }

  /**
   * Works only on an inactive history. Removing an entry at or before undoIndex moves the index
   * back so it still names the same operation, e.g. undoIndex 3 with index 1 removed becomes 2.
   */
  public void removeOp(Operation op) {

    int index = operations.indexOf(op);
    if (!isActive() && index >= 0) {
      operations.remove(index);
      if (index <= undoIndex)
        undoIndex--;
    }
  }

  /**
   * Filters through getAllOps, so on an active history undone entries past undoIndex are dropped
   * too.
   */
  public void keepApplied() {

    List opsRemaining = new ArrayList();

    for (Operation op : (List<Operation>) getAllOps()) {
      if (op.isApplied())
        opsRemaining.add(op);
    }
    
    operations = opsRemaining;

    undoIndex = operations.size() - 1;    
  }

  @Override
  public String toString() {

    return getName() + (isShared() ? " (shared) " : "");

  }

  /**
   * Derives an equivalent list from the tree's current state: additions, inserts, moves and
   * attributes first, then hides, then link changes, then renames. Node marks are cleared before
   * and after the walk, and null keys give an empty list.
   */
  public List computeConsolidated(DefaultKeys keys) {

    List ops = new ArrayList();

    if (keys != null) {
      List pending = new ArrayList();

      markVisited(keys.rootNode);
      collectRestructure(keys, keys.getRoot(), ops, null, pending);
      collectHideOps(keys, keys.getRoot(), ops);
      collectLinks(keys, keys.getRoot(), ops);

      // do the renames last so that all paths have been resolved
      for (int i = 0; i < pending.size(); i++) {
        PendingRename r = (PendingRename) pending.get(i);
        ops.add(ItemLookup.rename(r.node, r.name));
        // uniqueName gave clashing nodes a temporary free name. The list adds them under that name
        // and this op renames them back, and the node gets its original name again.
        r.node.setName(r.name); //reset the name for the next history
      }

      markVisited(keys.rootNode);
    }

    return ops;

  }

  private void markVisited(ViewNode node) {

    node.clearMarks(true);
    for (ViewNode child : (List<? extends ViewNode>) node.getChildren())
      markVisited(child);

  }

  private void collectRestructure(DefaultKeys keys, ViewNode node, List ops, TreeModel parentModel,
      List pending) {

    // Added nodes must be extensions or folders; any other added node aborts the whole
    // consolidation.
    if (node.isAdded() && node instanceof ExtensionNode) {
      ops.add(ItemLookup.addExtension(node.getParent(), uniqueName(node, parentModel, pending)));
    } else if (node.isAdded() && node instanceof FolderNode) {
      ops.add(ItemLookup.addFolder(node.getParent(), uniqueName(node, parentModel, pending)));
    } else if (node.isAdded()) {
      throw new IllegalStateException("Something added that is not an Extension or a Folder");
    }

    else if (node.isInserted() && !node.isActiveFolder()) // add the node that was added
    {
      String nodeName = uniqueName(node, parentModel, pending);
      ops.add(ItemLookup.addItem(new Chain(node, keys.structure.getModel(), true, false), nodeName));
      parentModel.markUsed(node);
    }

    // if its an active folder, we just need to move the items
    else if (node.isActiveFolder()) {
      ops.add(ItemLookup.moveItem(new Chain(node, keys.structure.getModel(), true, true),
          new Chain(node.getParent(), keys.structure.getModel()), uniqueName(node, parentModel, pending)));
    }

    if (node.hasAttribute())
      ops.add(ItemLookup.setAttribute(node, node.getAttribute()));

    node.setVisited(true, true);

    // add this node into the context for its children to look at
    TreeModel model = buildNameScope(node);
    for (ViewNode child : (List<? extends ViewNode>) node.getChildren())
      collectRestructure(keys, child, ops, model, pending);

  }

  /**
   * Gathers the names the children compete with: ordinary children, hidden nodes not deleted or
   * added, and unhidden active folders that have no original.
   */
  private TreeModel buildNameScope(ViewNode n) {

    TreeModel model = new TreeModel();

    // run out the children
    for (ViewNode child : (List<? extends ViewNode>) n.getChildren())
      if (!child.isActiveFolder() && !child.isAdded())
        model.add(child);

    // prime the notion of peers
    if (n.getHidden() != null)
      for (ViewNode hidee : (List<ViewNode>) n.getHidden())
        if (!hidee.isDeleted() && !hidee.isAdded())
          model.add(hidee);

    // prime the notion of peers - from the unhidden nodes
    if (n.getUnhidden() != null)
      for (ViewNode unhidee : (List<ViewNode>) n.getUnhidden())
        if (!unhidee.isAdded() && unhidee.isActiveFolder() && unhidee.getOriginal(true) == null)
          model.add(unhidee);

    return model;

  }

  private String uniqueName(ViewNode n, TreeModel model, List pending) {

    String name = n.getName(true);

    // now deal with naming conflict
    if (model.conflicts(n)) {
      String fn = name;
      name = NameResolver.resolve(model, name, n.getKind());
      model.put(name, n);
      n.setName(name);
      pending.add(new PendingRename(n, fn));
    }

    return name;

  }

  /**
   * Pairs a node with the name it had before uniqueName changed it.
   */
  private class PendingRename {

    final ViewNode node;
    final String name;

    public PendingRename(ViewNode n, String name) {

      this.node = n;
      this.name = name;

    }

  }

  /**
   * For each node's hidden list, emits a hide op for every hidden node, and each descendant, whose
   * model node is visible and which was not added.
   */
  private void collectHideOps(DefaultKeys keys, ViewNode node, List ops) {

    List hiddens = node.getHidden();
    if (hiddens != null) {
      for (int i = 0; i < hiddens.size(); i++)
        collectHideOpsRec(keys, (ViewNode) hiddens.get(i), ops);
    }

    for (ViewNode child : (List<? extends ViewNode>) node.getChildren())
      collectHideOps(keys, child, ops);

  }

  private void collectHideOpsRec(DefaultKeys keys, ViewNode node, List ops) {

    if (node.getModelNode().isVisible() && !node.isAdded()) {
      ops.add(ItemLookup.hide(new Chain(node, keys.structure.getModel(), true, true)));
    }

    for (ViewNode child : (List<? extends ViewNode>) node.getChildren())
      collectHideOpsRec(keys, child, ops);

  }

  /**
   * An added edge yields addLink only if keys finds no matching edge and both ends resolve. A
   * removed edge yields removeLink only if it is still found, its graph does not retain it, and
   * both ends resolve.
   */
  private void collectLinks(DefaultKeys keys, ViewNode node, List ops) {

    //add links that have been added
    if (node.getAddedEdges() != null) {
      List added = node.getAddedEdges();
      for (int i = 0; i < added.size(); i++) {
        Edge edge = (Edge) added.get(i);

        // skip links that already exist
        Edge clone = keys.findEdge(edge);
        if (clone == null) {
          ViewNode end0 = keys.findNode(edge.from);
          ViewNode end1 = keys.findNode(edge.to);
          if (end0 != null && end1 != null)
            ops.add(ItemLookup.addLink(end0, end1));
        }
      }

    }

    if (node.getRemovedEdges() != null) {
      List removed = node.getRemovedEdges();
      for (int i = 0; i < removed.size(); i++) {
        Edge edge = (Edge) removed.get(i);

        if (keys.findEdge(edge) != null) {
          if (!edge.getGraph().isRetained(edge)) {
            ViewNode end0 =
                keys.findNode(edge.from);
            ViewNode end1 =
                keys.findNode(edge.to);
            if (end0 != null && end1 != null)
              ops.add(ItemLookup.removeLink(end0, end1));
          }
        }
      }
    }

    for (ViewNode child : (List<? extends ViewNode>) node.getChildren())
      collectLinks(keys, child, ops);
  }
}
