/*
 * A Runnable that puts the root file of the given BytecodeProjectSettings into the path field of a
 * WorkspaceLocationPanel when it is run.
 */
package com.miretra.assemblies.seaview.java;

class TextUpdater implements Runnable {
    final BytecodeProjectSettings source;

    final WorkspaceLocationPanel label;

    TextUpdater(WorkspaceLocationPanel enclosingInstance, BytecodeProjectSettings settings) {
        this.label = enclosingInstance;
        this.source = settings;
    }

    public void run() {
        this.label.pathField.setText(this.source.getRootFile());
    }

}
