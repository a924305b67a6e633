/*
 * Loads the project's model through a view context, builds the hView hierarchy, sums graph totals
 * over its container nodes and writes that sum as a SummaryData document with JAXB. The view
 * context is created once in the constructor. On each publish its language pack and project are
 * set before the model loader is taken from it, and countOffenders then walks the hierarchy from
 * its origin. The output file comes from the output-file parameter, and a missing project or file
 * name only prints a message.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.data.SummaryData;
import com.miretra.foundation.graph.analysis.GraphStatistics;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.restructuring.model.HiViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.seaview.pages.ViewContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.jdom2.Element;

@Deprecated
public class LegacySummaryPublisher extends AbstractTask {
	
	/**
	 * We have a view that defines our output.
	 */
	protected ViewContext summary;

	public LegacySummaryPublisher(String id) {
		super(id);
		// The view's root element is named after this task's element name, and the view writes to
		// standard output.
		summary = new ViewContext(new Element(getElementName()), System.out);
	}

	@Override
	public void publish(ConfigSource appContext) {
		super.publish(appContext);
		super.publish(appContext);
		final LocalProject project = getProject(appContext);
		
		// Without a project the method prints a message and returns, so no model is built and
		// nothing is written.
		if (project == null) {
			System.out.println("Missing paramters, operation can't be executed!");
			return;
		}

		summary.setLanguagePack(appContext.getApplication().getLanguagePack());
		summary.setProject(project);
		// The loader is taken from the view only after its language pack and project are set just
		// above.
		final ModelLoader loader = summary.getModelLoader(true);
		
		// build 'x' & 'hView' models	
		HiViewContext hv = HiViewFactory.create((XbSettings) loader.new XbLoader().load(), summary.getRoots(true).getRoot(), loader
				.getSettings());
	
		SummaryData data = new SummaryData();
		data.setOffenderCount(countOffenders(hv.getOrigin()));
		
		try {
			String outfile = getParameter("output-file", appContext);
			if(outfile != null){
				JAXBContext jaxbc = JAXBContext.newInstance(SummaryData.class);
				Marshaller marshaller =  jaxbc.createMarshaller();
				// Any exception from JAXB or from opening the file is caught below and only
				// reported on standard error, so publish does not fail on write errors.
				marshaller.marshal(data, new FileOutputStream(new File(outfile)));
			}
			else{
				System.out.println("Output file not specified!");
			}
		} catch (Exception e) {
			System.err.println("Data not written!");
		} 
	}

	/**
	 * Sums the graph totals of a container node and all of its nested containers.
	 */
	@Deprecated
	public int countOffenders(HiViewObject o) {
		int rat = 0;
		// Non-container nodes add zero and are not descended into; for example, a container whose
		// graph totals 5, with child containers totalling 3 and 0, yields 8.
		if (o.isContainer()) {
			List<HiViewObject> ks = o.getChildren();
			GraphStatistics graph = new GraphStatistics(o.getGraph());
			// A graph of size 0 is skipped rather than having its total added.
			if (graph != null && graph.getSize() > 0){
				rat += graph.getTotal();
			}
			for (HiViewObject k : ks) {
				rat += countOffenders(k);
			}
		}
		return rat;
	}

	@Override
	public void reset() {
	}


	@Override
	public String getLabel() {
		return null;
	}
}
