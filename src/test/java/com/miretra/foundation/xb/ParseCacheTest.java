/*
 * Checks that the parse cache asks for a parse only when a descriptor is new or its stamp changed,
 * and forgets entries that a completed build did not register.
 */
package com.miretra.foundation.xb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ParseCacheTest {

	@Test
	void aRebuildParsesOnlyChangedAndNewFiles() {
		ParseCache cache = new ParseCache();
		SourceDescriptor a = new SourceDescriptor("/lib", new File("a/A.class"), 100L);
		SourceDescriptor b = new SourceDescriptor("/lib", new File("b/B.class"), 100L);
		// Each file goes through register, needsParse, addNode and release before complete closes
		// the build.
		for (SourceDescriptor s : new SourceDescriptor[] { a, b }) {
			cache.register(s);
			assertTrue(cache.needsParse(s));
			cache.addNode(s, s.name);
			cache.release(s);
		}
		cache.complete();

		assertFalse(cache.needsParse(new SourceDescriptor("/lib", new File("a/A.class"), 100L)));
		// Same path with a new stamp of 200, so it must be parsed again.
		SourceDescriptor changed = new SourceDescriptor("/lib", new File("b/B.class"), 200L);
		assertTrue(cache.needsParse(changed));

		// a build that no longer meets A forgets it
		cache.register(changed);
		cache.complete();
		assertTrue(cache.needsParse(a));
	}
}
