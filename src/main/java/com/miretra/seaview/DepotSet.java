/*
 * A thin lookup of depots by name over one repository, holding no state of its own.
 */
package com.miretra.seaview;

/**
 * The depots (projects) of one repository, looked up by name.
 */
public class DepotSet {

	private final Repository repository;

	public DepotSet(Repository repository) {
		this.repository = repository;
	}

	/**
	 * The depot of that name, or null when the repository has none.
	 */
	public Depot getDepot(String name) {
		// Each call asks the repository again.
		return repository.findDepotByName(name);
	}
}
