/*
 * Exports the workspace's whole graph as XML to a stream, listed under the name "Graph as XML"
 * with the xml extension.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.graph.GraphXmlWriter;
import com.miretra.widgets.export.Exporter;
import com.miretra.widgets.workspace.WorkspaceManager;

import java.io.OutputStream;

public class GraphXmlExporter extends Exporter {

	protected final WorkspaceManager model;
	
	public GraphXmlExporter(WorkspaceManager model)	{
		this.model = model;
	}

	@Override
	public String getName() {
		return "Graph as XML";
	}

	@Override
	public String getExtension() {
		return "xml";
	}

	@Override
	public void export(OutputStream outstream) {

        // The graph is taken from the workspace when the export runs, so each export reflects the
        // current workspace.
        new GraphXmlWriter().write(model.getWorkspace().toGraph(), outstream);
		
	}


}
