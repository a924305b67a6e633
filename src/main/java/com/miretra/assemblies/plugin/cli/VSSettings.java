/*
 * Holds repository, project, snapshot, severity and exclusion settings, and turns the repository
 * location into a RepositoryProxy.
 */
package com.miretra.assemblies.plugin.cli;

import com.miretra.seaview.RepositoryProxy;

import java.net.URL;

public class VSSettings { 
	private boolean excludesEnabled;
	private String  repository;
	private String violationsSeverity;
	private String  project;
	private String  snapshot;

	public RepositoryProxy getRepositoryProxy(){
		return openRepository(repository);
	}
	
	/**
	 * Tries the path as a URL first; if that fails, it adds a scheme and tries once more.
	 */
	protected RepositoryProxy openRepository(String repositoryPath) {
		try {
			return new RepositoryProxy(new URL(repositoryPath));
		} catch (Exception e) {
			try {
				if (!repositoryPath.startsWith("http")) {
					if (!repositoryPath.startsWith("www")) {
						repositoryPath = "file:///" + repositoryPath;
					} else
						repositoryPath = "http://" + repositoryPath;
				}
				return new RepositoryProxy(new URL(repositoryPath));
			} catch (Exception ue) {
				// Returns null instead of throwing, including for a null path, whose startsWith
				// call throws inside this try.
				return null;
			}
		}
	}
	
	public void setOnDemand(boolean alwaysOnDemand) {
	}

	public void setEnabled(boolean enabled) {
	}

	public void setExcludesEnabled(boolean excludesEnabled) {
		this.excludesEnabled = excludesEnabled;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public void setViolationsSeverity(String violationsSeverity) {
		this.violationsSeverity = violationsSeverity;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public void setSnapshot(String snapshot) {
		this.snapshot = snapshot;
	}
	public String getProject(){
		return project;
	}
	public String getSnapshot(){
		return snapshot;
	}
}
