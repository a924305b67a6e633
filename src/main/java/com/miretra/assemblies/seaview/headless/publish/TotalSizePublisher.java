package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ModelBuilder;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.config.ConfigSource;
import com.brivimex.api.data.ViolationIssues;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.jdom2.Element;

/**
 * Counts a project's total dependencies and writes the figure as TotalSizeData XML. It builds the
 * model, measures all root items with a restructuring engine in deferred mode, and sums
 * ViolationIssues.countDependencies over each coupling result's source items.
 */
public class TotalSizePublisher extends AbstractTask {
	
	protected com.miretra.seaview.pages.ViewContext	pages;

	public TotalSizePublisher(String key) {
		super(key);
		Element root = new Element(getKey());
		this.pages = new com.miretra.seaview.pages.ViewContext(root,System.out);		
	}
	
	public void publish(ConfigSource configuration) {
		super.publish(configuration);
		
		super.publish(configuration);
	
		// A missing project prints a message and returns, and no output file is written.
		LocalProject project = getProject(configuration);
		if (project == null) {
			System.out.println("Missing paramters, operation can't be executed!");
			return;
		}
		
		pages.setLanguagePack(configuration.getAppConfig().getLanguagePack());
		pages.setProject(project);
		
		// load the base structure model
		ViewRoot root;
		{
			ModelLoader selThread = pages.getModelLoader(true);
			ModelLoader.LoadingContext lc = selThread.new LoadingContext();

			@SuppressWarnings("unchecked")
			com.miretra.foundation.xb.XbSettings settings = (com.miretra.foundation.xb.XbSettings) lc.load();

			ModelContext userContext = pages.getModelContext(true);
			root = userContext.getViewRoot();

			ModelBuilder.build(settings, root,
					selThread.getSettings());
		}		

		com.miretra.foundation.restructuring.model.RestructuringModel model = new com.miretra.foundation.restructuring.model.RestructuringModel();

		com.miretra.foundation.restructuring.engine.RestructuringEngine engine = new com.miretra.foundation.restructuring.engine.RestructuringEngine(model,AppFactory.getInstance().getEngineConfig(),true); 

		com.miretra.foundation.metrics.Measurer measurer = engine.getMeasurer();
		   
		measurer.setItems(root.getRootObject().getAllItems());

		measurer.setDeferred(true);

		com.miretra.foundation.metrics.MeasureResult rs = measurer.measure(engine.getModel(), new StringBuffer(),true);

		// One couplings map is passed to every countDependencies call in the loop rather than a
		// new one per result.
		HashMap couplings = new HashMap();
		
        // Held as a long and summed over all coupling results, e.g. counts of 40 and 25 give 65.
        long totalDepCount = 0;

        for (Iterator ak = rs.results.iterator(); ak.hasNext();) {
            com.miretra.foundation.hiView.coupling.CouplingResult x = (com.miretra.foundation.hiView.coupling.CouplingResult) ak.next();
            int count = ViolationIssues.countDependencies(x.source.getItems(), couplings);
            totalDepCount = totalDepCount + count;
        }
                    
       
		
		com.miretra.assemblies.seaview.headless.data.TotalSizeData data = new com.miretra.assemblies.seaview.headless.data.TotalSizeData();		
		data.setTotalDependencies(totalDepCount);
		

		//marshall that baby into file
		try {
			//check if output file name has been specified
			String fName = getParam("output-file",configuration);
			// A missing output-file parameter only prints a message. Failures while writing print
			// a short error and are not rethrown.
			if( fName != null){					
				final JAXBContext jc = JAXBContext.newInstance(com.miretra.assemblies.seaview.headless.data.TotalSizeData.class);
				final Marshaller m = jc.createMarshaller();
				m.marshal(data,new FileOutputStream(new File(fName)));
			}else{
				System.out.println("Output file not specified!");
			}
		}catch(Exception ex) {
			System.err.println("Data not written!");
		}
	}    
	
	@Override
	public void setup() {
	}


	@Override
	public String getTitle() {
		return null;
	}

}
