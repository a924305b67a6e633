/*
 * Answers the "actions" command. It runs a restructuring pass over the evaluation's model using
 * the workspace's restructuring settings. When the result is valid, it sends the changes as an
 * action list built against the context's viewpoint for the current HiView, or against null if the
 * context has none for it. Nothing is sent when there is no evaluation, the result is invalid, or
 * a step throws, and exceptions are only logged.
 */
package com.brivimex.api.commandhandlers;

import com.miretra.foundation.hiView.HiView;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.SeaviewApplication;
import com.miretra.seaview.Evaluation;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.context.CommandContext;
import com.brivimex.api.responders.ICommandResponse;

public class ActionsCommandHandler extends CommandHandler {
	@Override
	public boolean matches(ServerCommand cmd) {
		if ("actions".equals(cmd.getCommandName())) return true;
		return false;
	}

	@Override
	public void handle(CommandContext context, ServerCommand cmdi, ICommandResponse response) {
		if(context.getEvaluation() != null) {
			try {
				Evaluation eval = context.getEvaluation();
				if(eval instanceof com.miretra.seaview.FileEvaluation ) {
					com.miretra.seaview.FileEvaluation feval = (com.miretra.seaview.FileEvaluation)context.getEvaluation();
					// A file-backed evaluation is reloaded from its file when that file exists;
					// otherwise the in-memory evaluation is used as is.
					if(feval.getFile().exists()) {
						eval = context.getWorkspace().getEvaluationLoader().loadEvaluation(feval.getFile());
					}
				}
				
				com.miretra.foundation.restructuring.engine.RestructuringProcessor processor = new com.miretra.foundation.restructuring.engine.RestructuringProcessor(eval.getModel().getRestructureSystem(), context.getWorkspace().getRestructuringSettings(), true);
				if(processor.getResult().isValid()) {
					HiView hiv = SeaviewApplication.getInstance().getCurrentHiView(); 
					BuildResult inner = new BuildResult(processor.getResult().getChanges().toActionList(context.hasViewpoint(hiv) ? context.getViewpoint(hiv) : null));
					
					HeadwayLogger.info(" Actions response: " + inner.toString());
					response.send(inner.toString());					
				}
			}
			catch(Exception e) {
				HeadwayLogger.logStackTrace(e);
			}
		}
	}
}
