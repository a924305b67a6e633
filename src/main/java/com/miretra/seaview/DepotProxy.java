/*
 * Names a repository depot by a RepositoryProxy and a depot name; a Depot is resolved only when
 * open is called. It can be made from a live Depot, from a Snapshot (which also records its label
 * and lite flag), or from a location string. Equality and hashing use only the repository and the
 * name.
 */
package com.miretra.seaview;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A depot (a published project) of a repository, known by the repository and the depot's name;
 * a project associated with a depot compares itself with the depot's snapshots.
 */
public class DepotProxy extends ModelFactory {

	public final RepositoryProxy rp;

	public final String depotName;

	/** Whether the snapshot this proxy was made from was opened in normal (lite) mode. */
	public boolean lite;

	/** The label of the snapshot this proxy was made from; null when made from a depot or a location. */
	private String snapshotLabel;

	public DepotProxy(RepositoryProxy rp, String depotName) {
		this.rp = rp;
		this.depotName = depotName;
	}

	public DepotProxy(Depot depot) {
		// The repository is identified by its URL only.
		this(new RepositoryProxy(depot.getRepository().getURL()), depot.getName());
	}

	public DepotProxy(Snapshot snapshot) {
		this(snapshot.getDepot());
		this.snapshotLabel = snapshot.getLabel();
		// The lite flag is taken from whether the snapshot supports incremental opening.
		this.lite = snapshot.supportsIncremental();
	}

	/**
	 * A depot given as "&lt;repository url or folder&gt;#&lt;depot name&gt;"; without a name
	 * the last path element names the depot and the rest the repository.
	 */
	public DepotProxy(String location) {
		this(repositoryOf(location), depotOf(location));
	}

	private static String depotOf(String location) {
		int hash = location.lastIndexOf('#');
		if (hash >= 0) {
			return location.substring(hash + 1);
		}
		// Without '#', backslashes are unified and one trailing slash is dropped, so
		// "C:\repos\core\" gives "core".
		String s = location.replace('\\', '/');
		if (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.substring(s.lastIndexOf('/') + 1);
	}

	private static RepositoryProxy repositoryOf(String location) {
		int hash = location.lastIndexOf('#');
		String repo;
		if (hash >= 0) {
			repo = location.substring(0, hash);
		} else {
			String s = location.replace('\\', '/');
			if (s.endsWith("/")) {
				s = s.substring(0, s.length() - 1);
			}
			int slash = s.lastIndexOf('/');
			// A bare name such as "core" has no slash, so the repository is the current folder
			// ".".
			repo = slash < 0 ? "." : s.substring(0, slash);
		}
		try {
			if (repo.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !repo.matches("^[a-zA-Z]:.*")) {
				return new RepositoryProxy(new URL(repo));
			}
			return new RepositoryProxy(new File(repo).getAbsoluteFile().toURI().toURL());
		} catch (MalformedURLException e) {
			// The cause is kept, and the whole original location is put in the message.
			throw new IllegalArgumentException("Bad repository location " + location, e);
		}
	}

	/** Opens the repository and finds the depot; null when the repository has no such depot. */
	public Depot open(ModelContext context) {
		// The repository is opened with the given context on each call.
		return rp.open(context).findDepotByName(depotName);
	}

	/** The label of the snapshot this proxy was made from, or null. */
	public String getSnapshotLabel() {
		return snapshotLabel;
	}

	@Override
	public String toOptionString() {
		// fromOptionString in ModelFactory splits this form at the last '#'.
		return DEPOT_PREFIX + rp.getURL() + "#" + depotName;
	}

	@Override
	public String getDisplayName() {
		return depotName + " (" + rp.getDisplayName() + ")";
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DepotProxy)) {
			return false;
		}
		DepotProxy d = (DepotProxy) o;
		// The lite flag and the snapshot label are left out, so proxies made from different
		// snapshots of one depot are equal.
		return d.rp.equals(rp) && (depotName == null ? d.depotName == null : depotName.equals(d.depotName));
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; a null name hashes as 0.
		return rp.hashCode() * 31 + (depotName == null ? 0 : depotName.hashCode());
	}
}
