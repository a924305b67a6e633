/*
 * A repository proxy under another name for the console; it adds nothing to RepositoryProxy.
 */
package com.miretra.seaview;

import java.net.URL;

/**
 * A connection to a repository by URL for the repository console; opening it reads the
 * repository (a local folder or a web repository).
 */
public class RepositoryConnection extends RepositoryProxy {

	public RepositoryConnection(URL url) {
		super(url);
	}
}
