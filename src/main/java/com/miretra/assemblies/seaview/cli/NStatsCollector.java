package com.miretra.assemblies.seaview.cli;

import com.miretra.foundation.d.c_2;
import com.miretra.foundation.d.f_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Collects size statistics for .NET projects.
 */
public class NStatsCollector extends com.miretra.seaview.pages.collectors.a {
	
	@Override
	public void collect(com.miretra.seaview.pages.h ctx) throws Exception {		
		
		// Paired with ctx.a.a() at the end. An exception in between skips that closing call.
		ctx.a.a("Collecting stats");

		c_2 view = ctx.long_(true);
		com.miretra.foundation.d.l arch = ctx.b(true);

		// The view's builder must be a com.miretra.lang.cli.xb.e, such as the one
		// NBBJNIFactory.newBuilder returns, or this cast throws.
		com.miretra.lang.cli.xb.e builder = (com.miretra.lang.cli.xb.e) view.else_.do_;
		
		Stats stats = new Stats(view, arch);
		
		Element stats0 = a(ctx.a(), "stats");
		
        Element stats_size = a(stats0, "size"); 
        a(stats_size, "ni", stats.ni);
        
        // Counts distinct jar objects, not classes.
        a(stats_size, "jars", stats.jars.size());
		a(stats_size, "packages", stats.packages);
        a(stats_size, "classes-all", stats.classesAll);
		a(stats_size, "inners", stats.inners);
        a(stats_size, "abstracts", stats.abstracts);
        a(stats_size, "interfaces", stats.interfaces);
        a(stats_size, "anons", stats.anons);
        // For example, 120 classes with 20 inners gives 100 outer classes, which is also stored in
        // ctx as the string "100".
        a(stats_size, "classes-outer", stats.classesAll - stats.inners);
        ctx.a("outer_class", "" + (stats.classesAll - stats.inners));
        	        
        Element stats_externals = a(stats0, "externals");
        a(stats_externals, "visible", builder.ar());
        a(stats_externals, "count", stats.externals);
        
        Element stats_parse_errors = a(stats0, "parse-errors");
        a(stats_parse_errors, "count", stats.parseErrors.size());

        // Truncate the offender list, we just want to get an idea of 
        // what the thing looks like
        for (int i = 0; i < stats.parseErrors.size(); i++) {
            if__5(stats_parse_errors, (com.miretra.foundation.d.l)stats.parseErrors.get(i));
            if (i == 5) {
                a(stats_parse_errors, "truncated-at", 5L);
                break;
            }
        }        

		ctx.a.a();
		
		a(ctx, stats0);

	}	


    /**
     * All counts are gathered once, in the constructor, by walking the tree from arch.
     */
    private class Stats {
        /**
         * Number of initial nodes with the codemap.
         */
        int ni;
                
        /**
         * Total count of classes in the model.
         */
        int classesAll;
        
        /**
         * Total count of inner classes in the model.  
         */
        int inners;
        
        /**
         * Total count of interfaces in the model.  Never counted, so always 0.
         */
        int interfaces;
        
        /**
         * Total count of abstracts classes (and/or interfaces) in the model.
         */
        int abstracts;
        
        /**
         * Total count of anon classes in the model.
         */
        int anons;
        
        /**
         * Total count of external classes in the model.
         */
        int externals;

        /**
         * Total count of packages (in the model).
         */
        int packages;
        
        /**
         * Set of jars in which unique classes live.
         */
        final Set jars = new HashSet();
        
        /**
         * Nodes that were flagged as being a parse error.
         */
        final List parseErrors = new ArrayList(5);
        
        Stats(c_2 view, com.miretra.foundation.d.l arch) {
            ni = view.byte_.al();
            
            accumulate(arch);
        }
        
        void accumulate(com.miretra.foundation.d.l node) {

            // A node accepted as a class is never counted as a package, but its children are still
            // walked.
            if (com.miretra.lang.cli.a.f.a().c.accept(node)) {
                classesAll++;
                // Any node accepted by filter c that is not a com.miretra.lang.cli.a.b throws
                // here.
                com.miretra.lang.cli.a.b clazz = (com.miretra.lang.cli.a.b)node;

                if (clazz.bQ() || clazz.bN()) abstracts++;
                if (clazz.bL().if__2()) anons++;
                if (clazz.bL().do__2()) inners++;
                if (node.if__8(1) == 1) parseErrors.add(node);
                if (node.if__8(0) == 1) externals++;
                // A class whose jar lookup throws is still counted, but contributes no jar.
                try {
                    com.miretra.lang.cli.c.e jar = clazz.bO().dc();
                    jars.add(jar);
                } catch (Exception e) {}
                
            } else if (com.miretra.lang.cli.a.f.a().case_.accept(node)) {
                packages++;
            } 
            
            // Recursion depth equals tree depth.
            f_2 nodes = node.Y();
            while (nodes.a()) {
                accumulate(nodes.if_());
            }

        }
    
    }


}
