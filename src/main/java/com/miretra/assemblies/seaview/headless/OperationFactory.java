package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.headless.publish.AbstractTask;
import com.miretra.assemblies.seaview.headless.publish.DependencyExporter;
import com.miretra.assemblies.seaview.headless.publish.ProjectCompareTask;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Maps the type of an "operation" element of the headless configuration to the class that
 * carries it out. Each class receives the type as its name; it is built when the operation runs,
 * with the parameters of the operation.
 */
public final class OperationFactory {

	private static final Map<String, Function<String, Object>> TYPES = new LinkedHashMap<>();

	static {
		TYPES.put("check-architecture", ArchitecturePublisher::new);
		TYPES.put("report-architecture", ArchitectureChecker::new);
		TYPES.put("check-xs", HeadlessXsOffenderCheck::new);
		TYPES.put("check-action", HeadlessActionChecker::new);
		TYPES.put("report-xs", XsReportOp::new);
		TYPES.put("report-metrics", HeadlessMetricsReport::new);
		TYPES.put("report-actions", HeadlessActionCollector::new);
		TYPES.put("publish", HeadlessPublisher::new);
		TYPES.put("project-compare", ProjectCompareTask::new);
		TYPES.put("summary", HeadlessSummaryReport::new);
		TYPES.put("report-percent-specified", SpecConformance::new);
		TYPES.put("Report Dependencies", DependencyExporter::new);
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
		Function<String, Object> maker = TYPES.get(type);
		if (maker == null)
			throw new IllegalArgumentException("Unknown operation type \"" + type + "\". Known types are " + TYPES.keySet());
		return new Step(type, maker);
	}

	/**
	 * Runs the class of its type with its parameters; the class checks its own licence feature.
	 */
	private static final class Step extends Operation {

		private final Function<String, Object> maker;
		private Object target;

		Step(String type, Function<String, Object> maker) {
			super(type);
			this.maker = maker;
		}

		@Override
		protected void execute(HeadlessContext ctx) throws Exception {
			super.execute(ctx);
			target = maker.apply(getName());
			if (target instanceof Operation) {
				((Operation) target).getParameters().putAll(getParameters());
				((Operation) target).execute(ctx);
			} else if (target instanceof HeadlessOperation) {
				((HeadlessOperation) target).getOptions().putAll(getParameters());
				((HeadlessOperation) target).execute(ctx);
			} else if (target instanceof AbstractHeadlessOp) {
				for (Iterator i = getParameters().values().iterator(); i.hasNext();) {
					ConfigEntry entry = (ConfigEntry) i.next();
					((AbstractHeadlessOp) target).getArguments().put(entry.name, entry);
				}
				((AbstractHeadlessOp) target).execute(ctx);
			} else {
				AbstractTask task = (AbstractTask) target;
				for (Iterator i = getParameters().values().iterator(); i.hasNext();) {
					ConfigEntry entry = (ConfigEntry) i.next();
					task.setArgument(entry.name, entry.value, entry.getElements());
				}
				task.execute(ctx);
			}
		}

		@Override
		protected void resetReferences() {
			super.resetReferences();
			if (target instanceof Operation)
				((Operation) target).resetReferences();
			else if (target instanceof HeadlessOperation)
				((HeadlessOperation) target).clearTasks();
			else if (target instanceof AbstractHeadlessOp)
				((AbstractHeadlessOp) target).reset();
			else if (target instanceof AbstractTask)
				((AbstractTask) target).reset();
			target = null;
		}

		@Override
		protected String getTitle() {
			return getName();
		}

		@Override
		protected String getBuildName() {
			return null;
		}
	}
}
