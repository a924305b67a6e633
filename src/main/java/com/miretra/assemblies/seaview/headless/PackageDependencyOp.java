/*
 * Deprecated headless operation that counts feedback dependencies across a project's model and
 * writes the count as XML with JAXB. It builds the project spec from the arguments and hands it to
 * a PageGenerator, which supplies the project and view hierarchy. It then loads the model, sums
 * feedback counts recursively with countDependencies, and marshals a FeedbackResult to output-file
 * when one is given.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.restructuring.core.ModelBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.jdom2.Element;

@Deprecated
public class PackageDependencyOp extends HeadlessOpBase {
	/**
	 * Built with an element named after the operation and writing to System.out. execute sets its
	 * language pack and spec before asking it for the project and view.
	 */
	protected com.miretra.seaview.pages.PageGenerator pageBuilder;

	public PackageDependencyOp(String name) {
		super(name);
		pageBuilder = new com.miretra.seaview.pages.PageGenerator(
				new Element(getOperationName()), System.out);
	}

	@Override
	protected void execute(HeadlessContext headlessContext) {
		super.execute(headlessContext);
		super.execute(headlessContext);
		com.miretra.seaview.ProjectSpec spec = getProjectSpec(headlessContext);
		if (spec == null) {
			System.out
					.println("Missing paramters, operation can't be executed!");
			return;
		}
		pageBuilder.setLanguagePack(headlessContext.getApplication().getLanguagePack());
		pageBuilder.setProjectSpec(spec);

		com.miretra.seaview.ProjectDescriptor project = pageBuilder.getProject(true);
		Object source = new com.miretra.seaview.ModelLoader(project).load();
		com.miretra.foundation.hiView.HiModel model = ModelBuilder.build(
				(com.miretra.foundation.xb.SourceModel) source,
				pageBuilder.getView(true).getHierarchy(), project.getConfiguration());
		FeedbackResult out = new FeedbackResult();
		// Counting starts from the root, so every node that has children in the hierarchy
		// contributes.
		out.setFeedbackCount(countDependencies(model.getRoot()));

		try {
			// Without output-file only a message is printed. Any failure while marshalling is
			// reported on stderr rather than thrown.
			String outputPath = resolveOptionalArgument("output-file", headlessContext);
			if (outputPath != null) {
				JAXBContext context = JAXBContext.newInstance(FeedbackResult.class);
				Marshaller marshaller = context.createMarshaller();
				marshaller.marshal(out, new FileOutputStream(new File(outputPath)));
			} else {
				System.out.println("Output file not specified!");
			}
		} catch (Exception e) {
			System.err.println("Data not written!");
		}
	}

	@Deprecated
	public int countDependencies(HiNode node) {
		int total = 0;
		if (node.hasChildren()) {
			List<HiNode> edges = node.getChildren();
			com.miretra.foundation.graph.analysis.FeedbackAnalysis f = new com.miretra.foundation.graph.analysis.FeedbackAnalysis(
					node.getGraph());
			if (f != null && f.size() > 0)
				total += f.getFeedbackCount();

			for (HiNode edge : edges)
				total += countDependencies(edge);

		}
		return total;

	}

	@Override
	protected void reset() {
	}

	@Override
	protected String getDescription() {
		return "Package feedback dependencies";
	}

	@Override
	protected String getRequiredFeature() {
		return null;
	}
}
