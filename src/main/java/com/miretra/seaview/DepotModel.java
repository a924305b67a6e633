/*
 * Acts both as the MetricsManager and as the ProjectLoader of a language pack. The metric set is
 * read once, at construction, from the packaged XS configuration. Every loader method hands the
 * call to the loader the pack returns at that moment; no loader is cached here.
 */
package com.miretra.seaview;

import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.MetricsManager;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.commandLine.ArgList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * The depot model of a language pack: the metrics manager of the pack's models (over the first
 * configuration of the default XS configuration, conf/xs.xml), and the loader of its projects
 * (handing on to the pack's {@link ModelContext#getProjectLoader()}).
 */
public class DepotModel extends MetricsManager implements ProjectLoader {

	/**
	 * The path is absolute, so the resource is looked up from the class-path root, not relative to
	 * this class's package.
	 */
	private static final String XS_CONFIG = "/conf/xs.xml";

	private final ModelContext pack;

	public DepotModel(ModelContext pack) {
		// The superclass needs the metric set before this object's fields are assigned, so the
		// static helper gets the pack as an argument.
		super(defaultMetricSet(pack));
		this.pack = pack;
	}

	/** The metric set of the first configuration of the packaged XS configuration. */
	private static MetricSet defaultMetricSet(ModelContext pack) {
		// Try-with-resources closes the stream on both success and failure.
		try (InputStream in = DepotModel.class.getResourceAsStream(XS_CONFIG)) {
			// getResourceAsStream returns null when the resource is not on the class path.
			if (in == null)
				throw new IllegalStateException("Missing XS configuration " + XS_CONFIG);
			Element root = new SAXBuilder().build(in).getRootElement();
			// MetricList is built from the pack's project loader and view set, and only
			// configuration 0 is used.
			return new MetricList(pack.getProjectLoader(), pack.getViewSet(), root).getConfig(0).getMetricSet();
		} catch (IOException e) {
			// I/O failures while reading are rethrown unchecked, because a constructor argument
			// expression cannot declare checked exceptions here.
			throw new UncheckedIOException(e);
		} catch (JDOMException e) {
			throw new IllegalStateException("Unreadable XS configuration " + XS_CONFIG, e);
		}
	}

	@Override
	public ModelSettings getDefaultSettings() {
		// Each call fetches pack.getProjectLoader() again, so the methods below always use the
		// loader the pack currently returns.
		return pack.getProjectLoader().getDefaultSettings();
	}

	@Override
	public ModelSettings loadSettings(File settingsFile) {
		return pack.getProjectLoader().loadSettings(settingsFile);
	}

	@Override
	public LocalProject loadProject(File projectFile) {
		return pack.getProjectLoader().loadProject(projectFile);
	}

	@Override
	public LocalProject loadProjectFromXml(Element projectElement) {
		return pack.getProjectLoader().loadProjectFromXml(projectElement);
	}

	@Override
	public LocalProject createProject(ArgList fileArgs) {
		return pack.getProjectLoader().createProject(fileArgs);
	}

	@Override
	public LocalProject createProjectFromArgs(int i, ArgList fileArgs) {
		return pack.getProjectLoader().createProjectFromArgs(i, fileArgs);
	}

	@Override
	public LocalProject createProjectFromMap(Object file, HashMap args) {
		return pack.getProjectLoader().createProjectFromMap(file, args);
	}

	@Override
	public boolean acceptsArgs(int i, ArgList fileArgs) {
		return pack.getProjectLoader().acceptsArgs(i, fileArgs);
	}

	@Override
	public String[] getOptionNames() {
		return pack.getProjectLoader().getOptionNames();
	}

	@Override
	public String[] getCommandNames() {
		return pack.getProjectLoader().getCommandNames();
	}

	@Override
	public LocalProject loadProject(int operation, ArgList args) {
		return pack.getProjectLoader().loadProject(operation, args);
	}

	@Override
	public LocalProject openProject(File projectFile) {
		return pack.getProjectLoader().openProject(projectFile);
	}

	@Override
	public ModelSettings read(File settingsFile) {
		return pack.getProjectLoader().read(settingsFile);
	}

	@Override
	public LocalProject read(Element projectElement) {
		return pack.getProjectLoader().read(projectElement);
	}

	@Override
	public ModelSettings load(File settingsFile) {
		return pack.getProjectLoader().load(settingsFile);
	}

	@Override
	public com.miretra.foundation.layout.ModelLayoutSettings getLayoutSettings(boolean shared, String key) {
		return pack.getProjectLoader().getLayoutSettings(shared, key);
	}
}
