/*
 * Gathers the compiled templates of the enabled rules into a fixed array of patterns, then answers
 * whether a name matches at least one of them.
 */
package com.miretra.util.template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PatternSet {

	private final Pattern[] patterns;
	
	public PatternSet(List rules) {
		List found = new ArrayList();
		Iterator i = rules.iterator();
		while(i.hasNext()) {
			Rule r = (Rule)i.next();
			if(r.isEnabled()) {
				Template t = r.getResult();
				if(t!=null) found.add(t);
			}
		}
		
		patterns = new Pattern[found.size()];
		found.toArray(patterns);
	}
	
	public int size() { return patterns.length; }
	
	public Pattern get(int i) { return patterns[i]; }
	
	/**
	 * Stops at the first pattern that matches, and each pattern's own negation is applied. An
	 * empty set never matches.
	 */
	public boolean matchesAny(CharSequence name) {
		for(int i=0; i<patterns.length; i++) {
			if(patterns[i].matches(name)) return true;
		}
		return false;
	}
}
