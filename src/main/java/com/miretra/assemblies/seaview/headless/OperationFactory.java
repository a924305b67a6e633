/*
 * Keeps an ordered table from operation type to fully qualified class name and builds a Step
 * operation for each type. Reading a file only checks that the type is in the table. When the Step
 * runs, it loads the class by name and constructs it with the type as its only argument. It then
 * copies its own parameters into the instance in the form that class accepts and runs it. On reset
 * it clears the instance with the method of its kind.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.headless.publish.AbstractTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps the type of an "operation" element of the headless configuration to the class that
 * carries it out. Each class receives the type as its name; it is built when the operation runs,
 * with the parameters of the operation. The classes are named, not linked, so a build that leaves
 * one out still runs the others and reports that type as not available.
 */
public final class OperationFactory {

	/**
	 * Relative names below, such as publish.ProjectCompareTask, fall in the subpackage publish.
	 */
	private static final String PKG = "com.miretra.assemblies.seaview.headless.";

	/**
	 * Filled once in the static block; insertion order sets the order of getTypes and of the error
	 * message.
	 */
	private static final Map<String, String> TYPES = new LinkedHashMap<>();

	static {
		TYPES.put("check-architecture", PKG + "ArchitecturePublisher");
		TYPES.put("report-architecture", PKG + "ArchitectureChecker");
		TYPES.put("check-xs", PKG + "HeadlessXsOffenderCheck");
		TYPES.put("check-action", PKG + "HeadlessActionChecker");
		TYPES.put("report-xs", PKG + "XsReportOp");
		TYPES.put("report-metrics", PKG + "HeadlessMetricsReport");
		TYPES.put("report-actions", PKG + "HeadlessActionCollector");
		TYPES.put("publish", PKG + "HeadlessPublisher");
		TYPES.put("project-compare", PKG + "publish.ProjectCompareTask");
		TYPES.put("summary", PKG + "HeadlessSummaryReport");
		TYPES.put("report-percent-specified", PKG + "SpecConformance");
		TYPES.put("Report Dependencies", PKG + "publish.DependencyExporter");
		// named by the report each class writes, as project-compare and report-percent-specified are
		TYPES.put("layering-metrics", PKG + "HeadlessLayeringMetrics");
		TYPES.put("total-size", PKG + "publish.TotalSizePublisher");
		TYPES.put("metrics-data", PKG + "publish.MetricsDataWriter");
		TYPES.put("package-feedback", PKG + "HeadlessPackageFeedback");
		TYPES.put("violations", PKG + "publish.ViolationPublisher");
		TYPES.put("spec-violations", PKG + "publish.SpecKeyMeasuresPublisher");
	}

	private OperationFactory() {
	}

	/**
	 * The operation types a configuration may name.
	 */
	public static Set<String> getTypes() {
		return Collections.unmodifiableSet(TYPES.keySet());
	}

	/**
	 * A new operation of the given type; throws IllegalArgumentException for an unknown type.
	 */
	public static Operation create(String type) {
		// Called only for its check, so an unknown type fails when the file is read, while a class
		// missing from the build fails only when the step runs.
		getOperationClassName(type);
		return new Step(type);
	}

	/**
	 * The name of the class that carries out the given type; throws IllegalArgumentException for an
	 * unknown type.
	 */
	public static String getOperationClassName(String type) {
		// A null type finds no entry and is reported as unknown.
		String name = TYPES.get(type);
		if (name == null)
			throw new IllegalArgumentException("Unknown operation type \"" + type + "\". Known types are " + TYPES.keySet());
		return name;
	}

	/**
	 * The class that carries out the given type; throws IllegalStateException when this build does
	 * not hold it.
	 */
	public static Class<?> getOperationClass(String type) {
		String name = getOperationClassName(type);
		try {
			// Class.forName loads and initialises the class; LinkageError also covers a class that
			// is present but whose own dependencies cannot be loaded.
			return Class.forName(name);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new IllegalStateException("Operation type \"" + type + "\" is not available in this build (" + name + ")", e);
		}
	}

	private static Object instantiate(String type) throws Exception {
		// Every class in the table needs a public constructor that takes the type string; without
		// one, getConstructor throws NoSuchMethodException.
		Constructor<?> c = getOperationClass(type).getConstructor(String.class);
		try {
			return c.newInstance(type);
		} catch (InvocationTargetException e) {
			// An exception thrown by the constructor is rethrown unwrapped; an Error cause stays
			// wrapped in the InvocationTargetException.
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}

	/**
	 * Runs the class of its type with its parameters; the class checks its own licence feature.
	 */
	private static final class Step extends Operation {

		/**
		 * Kept after execute so resetReferences can clear the instance that ran.
		 */
		private Object target;

		Step(String type) {
			super(type);
		}

		@Override
		protected void execute(HeadlessContext ctx) throws Exception {
			// Runs Operation's own execute first, which stores the context for getParameter; with
			// getBuildName null this step names no feature of its own.
			super.execute(ctx);
			// A new instance on every run, named by the step's type.
			target = instantiate(getName());
			// Operation is tested before HeadlessOperation because every Operation is also a
			// HeadlessOperation; either way the step's entries are merged into the map the target
			// already holds.
			if (target instanceof Operation) {
				((Operation) target).getParameters().putAll(getParameters());
				((Operation) target).execute(ctx);
			} else if (target instanceof HeadlessOperation) {
				((HeadlessOperation) target).getOptions().putAll(getParameters());
				((HeadlessOperation) target).execute(ctx);
			} else if (target instanceof AbstractHeadlessOp) {
				// An AbstractHeadlessOp takes each entry under its own name, so every value must
				// be a ConfigEntry, as ReportScope and OperationParameter are.
				for (Iterator i = getParameters().values().iterator(); i.hasNext();) {
					ConfigEntry entry = (ConfigEntry) i.next();
					((AbstractHeadlessOp) target).getArguments().put(entry.name, entry);
				}
				((AbstractHeadlessOp) target).execute(ctx);
			} else {
				// Any other class must be an AbstractTask; anything else fails here with
				// ClassCastException.
				AbstractTask task = (AbstractTask) target;
				for (Iterator i = getParameters().values().iterator(); i.hasNext();) {
					ConfigEntry entry = (ConfigEntry) i.next();
					// An AbstractTask receives name, value and nested elements separately, not the
					// entry object.
					task.setArgument(entry.name, entry.value, entry.getElements());
				}
				task.execute(ctx);
			}
		}

		@Override
		protected void resetReferences() {
			super.resetReferences();
			// Each kind is cleared by its own method; a target of no listed kind, or none at all,
			// is skipped without error.
			if (target instanceof Operation)
				((Operation) target).resetReferences();
			else if (target instanceof HeadlessOperation)
				((HeadlessOperation) target).clearTasks();
			else if (target instanceof AbstractHeadlessOp)
				((AbstractHeadlessOp) target).reset();
			else if (target instanceof AbstractTask)
				((AbstractTask) target).reset();
			// Dropped so the finished instance can be collected.
			target = null;
		}

		@Override
		protected String getTitle() {
			return getName();
		}

		@Override
		protected String getBuildName() {
			// The step needs no feature.
			return null;
		}
	}
}
