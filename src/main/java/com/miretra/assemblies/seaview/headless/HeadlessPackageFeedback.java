/*
 * Counts the feedback dependencies of a project and writes the count as XML. execute sets up the
 * page context from the project spec and builds the code and hierarchy model. It then runs a
 * detailed feedback calculation through an ActionReplayer created with an empty action list and
 * the session settings. The dependency items of every feedback item are counted with one shared
 * map, and the sum is marshalled with JAXB to the output-file argument. A missing spec only prints
 * a message and returns, without throwing.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.codemap.data.MetricsCalculator;
import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.feedback.FeedbackItem;
import com.miretra.foundation.measures.FeedbackCalculator;
import com.miretra.foundation.measures.FeedbackResult;
import com.miretra.foundation.restructuring.actions.ActionList;
import com.miretra.foundation.restructuring.actions.ActionReplayer;
import com.miretra.foundation.restructuring.actions.HiModelFactory;
import com.miretra.foundation.xb.XbModel;
import com.miretra.seaview.ModelBuilder;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.ProjectModel;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Session;
import com.miretra.seaview.pages.ReportContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.jdom2.Element;

public class HeadlessPackageFeedback extends HeadlessOpBase {

    /**
     * Holds the language pack and project spec from which the model and settings are obtained.
     */
    protected ReportContext pageContext;

    public HeadlessPackageFeedback(String name) {
        super (name);
        this.pageContext = new ReportContext(new Element(getElementName()), System.out);
    }

    @Override
    protected void execute(HeadlessContext context) {
        super.execute(context);
        super.execute(context);
        ProjectSpec projectSpec = this.getProjectSpec(context);
        if (projectSpec == null) {
            System.out.println("Missing paramters, operation can't be executed!");
        } else {
            this.pageContext.setLanguagePack(context.getAppContext().getLanguagePack());
            this.pageContext.setProjectSpec(projectSpec);
            ProjectModel xTrans = this.pageContext.getModel(true);
            XbModel xModel = (XbModel) (new ModelBuilder(xTrans)).build();
            ModelSettings xHvRel = this.pageContext.getSettings(true);
            HiModel xHVmodel = HiModelFactory.create(xModel, xHvRel.getBaseStructure(), xTrans.getConfig());
            ActionReplayer replayer = new ActionReplayer(new ActionList(), Session.getInstance().getSettings(), true);
            FeedbackCalculator calculator = replayer.getFeedbackCalculator();
            calculator.setDetailed(true);
            // The feedback is calculated on the replayer's target with detailed mode switched on
            // above.
            FeedbackResult result = calculator.calculate(replayer.getTarget(), new StringBuffer(), true);
            // The same map is passed for every item, so any state countFeedback keeps in it
            // carries over from one item to the next; pc is a long so large sums do not wrap.
            HashMap pcMap = new HashMap();
            long pc = 0L;

            for (FeedbackItem item : result.items) {
                pc += MetricsCalculator.countFeedback(item.dependency.getItems(), pcMap);
            }

            FeedbackData feedback = new FeedbackData();
            feedback.setCount(pc);

            try {
                // Without output-file the count is computed but only a message goes to standard
                // output; any failure while marshalling is reported on standard error without its
                // details.
                String s_output_file = this.resolveOptionalArgument("output-file", context);
                if (s_output_file != null) {
                    JAXBContext jaxbContext = JAXBContext.newInstance(FeedbackData.class);
                    Marshaller marshaller = jaxbContext.createMarshaller();
                    FileOutputStream stream = new FileOutputStream(new File(s_output_file));
                    marshaller.marshal(feedback, stream);
                } else {
                    System.out.println("Output file not specified!");
                }
            } catch (Exception ex) {
                System.err.println("Data not written!");
            }

        }
    }

    @Override
    protected String getDescription() {
        return "Package feedback dependencies";
    }

    @Override
    protected String getRequiredFeature() {
        return null;
    }

    @Override
    protected void reset() {
    }
}
