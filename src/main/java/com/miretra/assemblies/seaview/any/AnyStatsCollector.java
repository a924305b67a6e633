/*
 * Counts modules in the scope's node tree and writes the results as a "stats" element on the page.
 * collect gets the scope and root from the context, lets StatsCounter walk the whole tree, and
 * then writes the size, module, external and parse-error counts, listing at most six error nodes.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.foundation.d.c_2;
import com.miretra.foundation.d.f_2;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A page collector that gathers size, external and parse-error statistics
 * over the modules tree
 */
public class AnyStatsCollector extends com.miretra.seaview.pages.collectors.a {

    @Override
    public void collect(com.miretra.seaview.pages.h ctr) throws Exception {

        ctr.a.a("Collecting stats");

        c_2 scope = ctr.long_(true);

        com.miretra.foundation.d.l root = ctr.b(true);

        StatsCounter counter = new StatsCounter(scope, root);

        Element confEl = a(ctr.a(), "stats");

        Element sizeEl = a(confEl, "size");

        a(sizeEl, "size", counter.size);

        a(sizeEl, "modules-all", counter.allModules);

        a(a(confEl, "externals"), "count",

        counter.externals);

        Element errEl = a(confEl, "parse-errors");

        a(errEl, "count", counter.parseErrors.size());

        // Entries are written for indices 0 to 5, and "truncated-at" 5 is added when index 5 is
        // reached. For example, 10 errors give six entries plus the marker, while 3 errors give
        // three entries and no marker.
        for (int i = 0; i < counter.parseErrors.size(); i++) {

            if__5(errEl,

            (com.miretra.foundation.d.l) counter.parseErrors.get(i));

            if (i == 5) {

                a(errEl, "truncated-at", 5L);

                break;

            }

        }

        // a page attribute for quick tests of recursive analysis
        ctr.a("outer_class", String.valueOf(counter.allModules - counter.nested));

        ctr.a.a();

        a(ctr, confEl);

    }

    /**
     * visit recurses into every child, whether or not a node passes the scope filter; only passing
     * nodes are counted, as parse errors (H(1) == 1), externals (H(0) == 1) or nested (h7() also
     * passes). With 10 passing nodes, 4 of them nested, outer_class is "6".
     */
    private class StatsCounter {

        final List parseErrors = new ArrayList(5);

        int size, allModules, externals, nested;

        StatsCounter(c_2 scope, com.miretra.foundation.d.l root) {

            size = scope.byte_.iM();

            visit(root);

        }

        void visit(com.miretra.foundation.d.l vn) {

            if (com.miretra.a.a.a.g.a().e.accept(vn)) {

                allModules++;

                if (vn.H(1) == 1) parseErrors.add(vn);

                if (vn.H(0) == 1) externals++;

                if (com.miretra.a.a.a.g.a().e.accept(vn.h7())) {

                    nested++;

                }

            }

            f_2 children = vn.iz();

            while (children.a())
                visit(children.if_());

        }

    }

}
