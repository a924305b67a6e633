/*
 * Groups operations in a list that apply and revert as one step; the static applyAll and revertAll
 * also run the lists of ClearOperation and FolderOperation.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;

import java.util.List;

import org.jdom.Element;

/**
 * Several operations applied as one: in order, and all or none. When one fails, those before it
 * are reverted and its error is returned. Undo reverts them in reverse order.
 */
public class CompoundOperation extends Operation {

	protected List operations = new java.util.ArrayList();

	public CompoundOperation(String opName) {
		super(opName);
	}

	CompoundOperation() {
		super("compound");
	}

	public List getOperations() {
		return operations;
	}

	public void add(Operation op) {
		operations.add(op);
	}

	@Override
	protected Chain subject() {
		return null;
	}

	@Override
	protected String getType() {
		return "compound";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		return applyAll(operations, keys);
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		return revertAll(operations, keys);
	}

	static String applyAll(List ops, DefaultKeys keys) {
		for (int i = 0; i < ops.size(); i++) {
			Operation op = (Operation) ops.get(i);
			// Each step takes its XML values first, so an operation read by ItemLookup.fromXml
			// gets its chains only now.
			op.setup();
			String error = op.apply(keys, keys);
			if (error != null) {
				// subList(0, i) holds only the steps that applied, so the failing one is not
				// reverted; e.g. a failure at index 2 reverts index 1, then 0.
				revertAll(ops.subList(0, i), keys);
				return error;
			}
		}
		return null;
	}

	static String revertAll(List ops, DefaultKeys keys) {
		for (int i = ops.size() - 1; i >= 0; i--) {
			// quiet true makes a step that was never applied return null, so it is skipped.
			String error = ((Operation) ops.get(i)).revert(keys, true);
			if (error != null)
				return error;
		}
		return null;
	}

	@Override
	protected void writeData(Element e) {
		ItemLookup.writeAll(e, operations);
	}

	@Override
	protected void readData(Element e) {
		operations = ItemLookup.readAll(e);
	}
}
