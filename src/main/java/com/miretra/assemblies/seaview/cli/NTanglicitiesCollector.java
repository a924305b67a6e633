/*
 * Gives the collector base h a shared static array of two p instances, a k and an o, through ax(),
 * and the label "Outer class" through ay().
 */
package com.miretra.assemblies.seaview.cli;

import com.miretra.foundation.d.p;
import com.miretra.lang.cli.a.o;

public class NTanglicitiesCollector extends com.miretra.seaview.pages.collectors.h {
	
    static final p [] bp = { 
        new com.miretra.lang.cli.a.k(), 
        new o(), 
    };

	@Override
	protected p [] ax() {
		return bp;
	}

	@Override
	protected String ay() {
		return "Outer class";
	}

}
