/*
 * Runs a whole parse in its constructor. It picks NNodeRetriever or LiteNodeRetriever by whether
 * types are included, resets the class name table, then makes two passes over the model's
 * assemblies: the first fills classMap through getClassList, the second parses each file. The
 * loader is released even when a pass throws, and only then do cleanup and the ModelData wrapper
 * run.
 */
package com.miretra.lang.cli.parser;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.foundation.xb.ModelData;
import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.classpath.AssemblyEntry;
import com.miretra.lang.cli.classpath.ParserModel;
import com.miretra.util.progress.CountedTask;
import com.miretra.util.progress.IndeterminateTask;
import com.miretra.util.progress.ProgressMonitor;
import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Map;

class ParserContext {

	@SneakyThrows
	ParserContext(	NBuilder builder,
					ProgressMonitor monitor) {
		
		this.builder = builder;
		this.graph = new Graph();
		this.classMap = new HashMap();
		boolean include = builder.isTypesIncluded();
		if (include) {
			retriever = new NNodeRetriever(this);
		} else {
			retriever = new LiteNodeRetriever(this, false);
		}

		// name table
		ClassRef.NameTable.reset();
		ClassRef.NameTable.setFull(include);
		
		 String strAppDir = System.getProperty("structure101.app.dir");
		 CliParser parser = builder.getParserFactory().createParser(retriever);
		 try{
			parser.init(strAppDir);
			
			/** we retrieve list of classes from all assembly models */
			ParserModel parserModel = builder.getParserModel();
			CountedTask monitor_getClassList = new CountedTask(monitor, "Retrieving list of classes", parserModel.size());
			monitor.begin(monitor_getClassList);
			
			int len = parserModel.size();
			
			// Cancelling stops the loop early, yet the later steps still run on what was
			// collected.
			for (int i = 0; i < len && !monitor.isCanceled(); ++i) {
				
				AssemblyEntry assembly = parserModel.getEntry(i);
				if (null != assembly){
					parser.getClassList(assembly.getFile().getAbsolutePath(), this.classMap);
				}
				monitor.step(monitor_getClassList, true);
			}
			monitor.end(monitor_getClassList);
			
			// An empty classMap means no assembly gave a class name, so parsing stops here with
			// EmptyBaseException.
			if(this.classMap.size() == 0){
				throw new EmptyBaseException("The model is empty. This can happen if all specified assemblies are invalid!");
			}

			CountedTask monitor_parser = new CountedTask(monitor, "Parsing assembly files", len);
			monitor.begin(monitor_parser);

			for (int i = 0; i < len && !monitor.isCanceled(); ++i) {
				
				AssemblyEntry assembly = parserModel.getEntry(i);
				if (null != assembly){
					parser.parseItCpp(assembly.getFile().getAbsolutePath());
				}
				monitor.step(monitor_parser, true);
			}
			monitor.end(monitor_parser);
		} finally{
			// Runs on success, on cancel and when getClassList, parseItCpp or the empty-model
			// check throws.
			parser.releaseAssemblyLoader(strAppDir);
		}
		
		IndeterminateTask monitor_postprocess = new IndeterminateTask(monitor, "Postprocessing");
		monitor.begin(monitor_postprocess);

		retriever.cleanup();
		
		monitor.end(monitor_postprocess);
		
		this.model = new ModelData(graph, builder);
	}

	/** Other constructor aids. */
	final NBuilder builder;
	
	public Map classMap;

	/** Build model root. */
	final Graph graph;

	final ModelData model;

	final NNodeRetriever retriever;

}
